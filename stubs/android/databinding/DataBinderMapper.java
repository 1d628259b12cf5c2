package android.databinding;

import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The layout-to-binding table the data binding compiler would generate for this app (the compiler
 * is not run in this build). A bound layout's root carries the tag "layout/NAME_0"; NAME picks the
 * binding class, which is made with its (DataBindingComponent, View) constructor.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 19;

    private static final String PKG = "com.obdedex.com.databinding.";
    private static final Map<String, String> BINDINGS = new HashMap<>();

    static {
        BINDINGS.put("view_agenda_info", PKG + "AgendaInfoBindingImpl");
        BINDINGS.put("fragment_agenda_edit", PKG + "AgendaEditBinding");
        BINDINGS.put("fragment_todo_info", PKG + "TodoInfoBindingImpl2");
        BINDINGS.put("fragment_todo_edit", PKG + "TodoInfoBindingImpl");
        BINDINGS.put("activity_order_comfirm", PKG + "OrderConfirmBindingImpl");
        BINDINGS.put("activity_order_detail", PKG + "OrderDetailBinding2");
    }

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (!(tag instanceof String)) {
            throw new RuntimeException("view must have a tag");
        }
        String name = layoutName((String) tag);
        String className = name == null ? null : BINDINGS.get(name);
        if (className == null
                || view.getResources().getIdentifier(name, "layout", view.getContext().getPackageName()) != layoutId) {
            return null;
        }
        try {
            Constructor<?> c = Class.forName(className).getConstructor(DataBindingComponent.class, View.class);
            return (ViewDataBinding) c.newInstance(component, view);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot create " + className, e);
        }
    }

    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // no bound layout here has a <merge> root
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }

    /** "layout/view_agenda_info_0" gives "view_agenda_info". */
    private static String layoutName(String tag) {
        if (!tag.startsWith("layout/") || !tag.endsWith("_0")) return null;
        return tag.substring("layout/".length(), tag.length() - 2);
    }
}
