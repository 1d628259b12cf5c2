/*
 * Binds an Agenda, a SchedulePresenter and an isNew flag to the agenda edit screen. It pushes
 * agenda fields into the views and pulls text edits back into the agenda. Each setter stores its
 * value, ORs one bit into mDirtyFlags and asks for a rebind. executeBindings then takes and clears
 * those bits under the object's lock and updates only the views whose mask meets them. Text
 * watchers copy name, description and location back into the current agenda. Six ClickListener
 * objects route row taps through onCallbackClick to whichever presenter is set when the tap
 * happens.
 */
package com.obdedex.com.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obdedex.com.R;
import com.obdedex.com.binding.callback.ClickListener;
import com.obdedex.com.schedule.Agenda;
import com.obdedex.com.schedule.BaseScheduleModel;
import com.obdedex.com.schedule.SchCategoryView;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.ui.SchedulePresenter;

/**
 * Implements ClickListener.ClickCallback so that all six row listeners can share one dispatch
 * method, onCallbackClick, keyed by the number each listener was built with.
 */
public class FragmentAgendaEditBindingImpl extends FragmentAgendaEditBinding implements ClickListener.ClickCallback {

    /**
     * Null because no included layouts are bound here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps two view ids to slots 17 and 18 of the bindings array, so the category view and close
     * button are found by id rather than by binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewIds;
    static {
        sIncludes = null;
        sViewIds = new SparseIntArray();
        sViewIds.put(R.id.category_view, 17);
        sViewIds.put(R.id.btn_close, 18);
    }
    // Two-way binding of the text fields back into the agenda
    private InverseBindingListener nameEditandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the text on every edit. If no agenda is bound, the text stays only in the view
            // and is not stored anywhere.
            String callbackArg = TextViewBindingAdapter.getTextString(nameEdit);
            BaseScheduleModel agenda = mAgenda;
            if (agenda != null) {
                agenda.setName(callbackArg);
            }
        }
    };
    private InverseBindingListener descriptionEditandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same pattern as the name field, writing into the agenda's description.
            String callbackArg = TextViewBindingAdapter.getTextString(descriptionEdit);
            BaseScheduleModel agenda = mAgenda;
            if (agenda != null) {
                agenda.setDescription(callbackArg);
            }
        }
    };
    private InverseBindingListener locationEditandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same pattern again, writing into the agenda's location through setLocation on
            // Agenda.
            String callbackArg = TextViewBindingAdapter.getTextString(locationEdit);
            Agenda agenda = mAgenda;
            if (agenda != null) {
                agenda.setLocation(callbackArg);
            }
        }
    };
    // Dirty flags: 0x1 agenda, 0x2 presenter, 0x4 isNew, 0x8 initial binding
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final EditText nameEdit;
    @NonNull
    private final FrameLayout repeatUntilLayout;
    @NonNull
    private final TextView repeatUntilText;
    @NonNull
    private final FrameLayout repeatLayout;
    @NonNull
    private final TextView repeatTypeText;
    @NonNull
    private final EditText descriptionEdit;
    @NonNull
    private final TextView actionButton;
    @NonNull
    private final EditText locationEdit;
    @NonNull
    private final FrameLayout alarmTimeLayout;
    @NonNull
    private final TextView alarmTimeText;
    @NonNull
    private final FrameLayout endTimeLayout;
    @NonNull
    private final TextView endTimeText;
    @NonNull
    private final FrameLayout categoryLayout;
    @NonNull
    private final TextView categoryText;
    @NonNull
    private final View repeatUntilDivider;
    // listeners
    @Nullable
    private final View.OnClickListener repeatTypeClickListener;
    @Nullable
    private final View.OnClickListener categoryClickListener;
    @Nullable
    private final View.OnClickListener alarmTimeClickListener;
    @Nullable
    private final View.OnClickListener actionClickListener;
    @Nullable
    private final View.OnClickListener repeatUntilClickListener;
    @Nullable
    private final View.OnClickListener endTimeClickListener;

    /**
     * mapBindings scans the root into a 19-slot array, indices 0 to 18, which the private
     * constructor then unpacks by fixed position.
     */
    public FragmentAgendaEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewIds));
    }
    private FragmentAgendaEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 18, 17 and 16 become the superclass's close button, category view and title text.
        // A slot holding a different view type fails here with a ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[18]
            , (SchCategoryView) bindings[17]
            , (TextView) bindings[16]
            );
        // Each view is cast from its slot and its tag cleared. Slot numbers 0 to 15 are the tagged
        // views, and 16 is the title.
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameEdit = (EditText) bindings[1];
        this.nameEdit.setTag(null);
        this.repeatUntilLayout = (FrameLayout) bindings[10];
        this.repeatUntilLayout.setTag(null);
        this.repeatUntilText = (TextView) bindings[11];
        this.repeatUntilText.setTag(null);
        this.repeatLayout = (FrameLayout) bindings[12];
        this.repeatLayout.setTag(null);
        this.repeatTypeText = (TextView) bindings[13];
        this.repeatTypeText.setTag(null);
        this.descriptionEdit = (EditText) bindings[14];
        this.descriptionEdit.setTag(null);
        this.actionButton = (TextView) bindings[15];
        this.actionButton.setTag(null);
        this.locationEdit = (EditText) bindings[2];
        this.locationEdit.setTag(null);
        this.alarmTimeLayout = (FrameLayout) bindings[3];
        this.alarmTimeLayout.setTag(null);
        this.alarmTimeText = (TextView) bindings[4];
        this.alarmTimeText.setTag(null);
        this.endTimeLayout = (FrameLayout) bindings[5];
        this.endTimeLayout.setTag(null);
        this.endTimeText = (TextView) bindings[6];
        this.endTimeText.setTag(null);
        this.categoryLayout = (FrameLayout) bindings[7];
        this.categoryLayout.setTag(null);
        this.categoryText = (TextView) bindings[8];
        this.categoryText.setTag(null);
        this.repeatUntilDivider = (View) bindings[9];
        this.repeatUntilDivider.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // listeners; the number is the id handed back to onCallbackClick
        repeatTypeClickListener = new ClickListener(this, 5);
        categoryClickListener = new ClickListener(this, 3);
        // Example: a tap on alarmTimeLayout calls onCallbackClick(1, view), which calls
        // presenter.onAlarmTimeClick().
        alarmTimeClickListener = new ClickListener(this, 1);
        actionClickListener = new ClickListener(this, 6);
        repeatUntilClickListener = new ClickListener(this, 4);
        endTimeClickListener = new ClickListener(this, 2);
        // Runs last, so every field above is assigned before the first binding pass is requested.
        invalidateAll();
    }

    /**
     * Replaces the flags rather than ORing into them. Bit 0x8 lies in every mask executeBindings
     * tests (0x9, 0xc and 0x8), so one pass rewrites every view and attaches all listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * Stays true from any setter or invalidateAll until executeBindings clears the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false for an unknown id. For id 23 the value must be a non-null Boolean, since
     * unboxing null throws NullPointerException; a wrong type for any id throws
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (26 == variableId) {
            setAgenda((Agenda) variable);
        }
        else if (1 == variableId) {
            setPresenter((SchedulePresenter) variable);
        }
        else if (23 == variableId) {
            setIsNew(((Boolean) variable).booleanValue());
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The value is stored before the bit is set, so any pass that sees bit 0x1 also reads the new
     * agenda. Bit 0x1 meets only mask 0x9, so the title and listeners are left alone.
     */
    @Override
    public void setAgenda(@Nullable Agenda agenda) {
        this.mAgenda = agenda;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    /**
     * Bit 0x4 meets only mask 0xc, so only the title text is rewritten on the next pass.
     */
    @Override
    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    /**
     * Bit 0x2 meets none of executeBindings' masks, so no view changes. The new presenter still
     * takes effect because onCallbackClick reads mPresenter on each tap.
     */
    @Override
    public void setPresenter(@Nullable SchedulePresenter presenter) {
        this.mPresenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * No observable fields are tracked, so changes made inside the Agenda elsewhere reach the
     * views only after setAgenda or invalidateAll.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Reads and clears the flags in one locked step. A setter that runs during this pass sets
        // fresh bits, which the next pass picks up.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Agenda agenda = mAgenda;
        boolean isNew = mIsNew;
        // Mask 0x9 is agenda or initial binding. Example: after setAgenda alone the flags are 0x1,
        // and 0x1 & 0x9 = 0x1, so all agenda values are computed below.
        long agendaFlags = dirtyFlags & 0x9L;
        String formattedRepeatType;
        String formattedEndTime;
        String formattedAlarmTime;
        int repeatVisibility;
        String agendaDescription;
        String formattedRepeatUntil;
        String agendaName;
        String agendaLocation;
        String formattedCategory;
        if (agendaFlags != 0L) {
            long agendaEndTime;
            int agendaRepeatType;
            long agendaRepeatUntil;
            long agendaAlarmTime;
            boolean agendaAllDay;
            // A null agenda yields zero times, allDay false, repeat type 0 and null texts. The
            // repeat-until row is therefore hidden and the text fields are cleared.
            if (agenda != null) {
                agendaEndTime = agenda.getEndTime();
                agendaRepeatType = agenda.getRepeatType();
                agendaDescription = agenda.getDescription();
                agendaName = agenda.getName();
                agendaRepeatUntil = agenda.getRepeatUntil();
                agendaAlarmTime = agenda.getAlarmTime();
                agendaAllDay = agenda.isAllDay();
                agendaLocation = agenda.getLocation();
            } else {
                agendaAlarmTime = 0L;
                agendaEndTime = 0L;
                agendaRepeatUntil = 0L;
                agendaAllDay = false;
                agendaRepeatType = 0;
                agendaDescription = null;
                agendaName = null;
                agendaLocation = null;
            }
            // The category and repeat type are formatted from the agenda object itself, while the
            // times are formatted from the raw values together with the all-day flag.
            formattedCategory = ScheduleFormatter.formatCategory(agenda);
            formattedRepeatType = ScheduleFormatter.formatRepeatType(agenda);
            // Only a positive repeat type counts as repeating. Example: type 0 gives GONE for the
            // repeat-until layout and its divider, and type 2 gives VISIBLE.
            boolean hasRepeat = agendaRepeatType > 0;
            formattedRepeatUntil = ScheduleFormatter.formatRepeatUntil(agendaRepeatUntil);
            formattedEndTime = ScheduleFormatter.formatTime(agendaEndTime, agendaAllDay);
            formattedAlarmTime = ScheduleFormatter.formatTime(agendaAlarmTime, agendaAllDay);
            if (agendaFlags != 0L) {
                dirtyFlags |= hasRepeat ? 0x20L : 0x10L;
            }
            // the repeat-until row is only shown for repeating agendas
            repeatVisibility = hasRepeat ? View.VISIBLE : View.GONE;
        } else {
            // These placeholders are never applied, because the view updates below are guarded by
            // the same 0x9 mask.
            formattedRepeatType = null;
            formattedAlarmTime = null;
            formattedCategory = null;
            formattedRepeatUntil = null;
            agendaLocation = null;
            repeatVisibility = View.VISIBLE;
            formattedEndTime = null;
            agendaDescription = null;
            agendaName = null;
        }
        // Mask 0xc is isNew or initial binding. Example: flags 0x4 from setIsNew alone give 0x4,
        // so the title is recomputed.
        long isNewFlags = dirtyFlags & 0xcL;
        String titleString;
        if (isNewFlags != 0L) {
            if (isNewFlags != 0L) {
                dirtyFlags |= isNew ? 0x80L : 0x40L;
            }
            Resources resources;
            int titleRes;
            // Picks the new-agenda title when isNew is true and the edit-agenda title otherwise,
            // both read from the title view's resources.
            if (isNew) {
                resources = titleText.getResources();
                titleRes = R.string.text_new_agenda;
            } else {
                resources = titleText.getResources();
                titleRes = R.string.text_edit_agenda;
            }
            titleString = resources.getString(titleRes);
        } else {
            titleString = null;
        }
        if ((dirtyFlags & 0x9L) != 0L) {
            TextViewBindingAdapter.setText(this.nameEdit, agendaName);
            this.repeatUntilLayout.setVisibility(repeatVisibility);
            TextViewBindingAdapter.setText(this.repeatUntilText, formattedRepeatUntil);
            TextViewBindingAdapter.setText(this.repeatTypeText, formattedRepeatType);
            TextViewBindingAdapter.setText(this.descriptionEdit, agendaDescription);
            TextViewBindingAdapter.setText(this.locationEdit, agendaLocation);
            TextViewBindingAdapter.setText(this.alarmTimeText, formattedAlarmTime);
            TextViewBindingAdapter.setText(this.endTimeText, formattedEndTime);
            TextViewBindingAdapter.setText(this.categoryText, formattedCategory);
            this.repeatUntilDivider.setVisibility(repeatVisibility);
        }
        // Runs only when bit 0x8 is set. Watchers and click listeners are therefore not
        // re-attached on ordinary agenda or isNew updates.
        if ((dirtyFlags & 0x8L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(this.nameEdit, null, null, null, nameEditandroidTextAttrChanged);
            this.repeatUntilLayout.setOnClickListener(repeatUntilClickListener);
            this.repeatLayout.setOnClickListener(repeatTypeClickListener);
            TextViewBindingAdapter.setTextWatcher(this.descriptionEdit, null, null, null, descriptionEditandroidTextAttrChanged);
            this.actionButton.setOnClickListener(actionClickListener);
            TextViewBindingAdapter.setTextWatcher(this.locationEdit, null, null, null, locationEditandroidTextAttrChanged);
            this.alarmTimeLayout.setOnClickListener(alarmTimeClickListener);
            this.endTimeLayout.setOnClickListener(endTimeClickListener);
            this.categoryLayout.setOnClickListener(categoryClickListener);
        }
        // Without bit 0x4 or 0x8, titleString is null and this guard keeps the current title
        // untouched.
        if ((dirtyFlags & 0xcL) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleString);
        }
    }

    // Dispatches the click listeners created in the constructor to the presenter
    @Override
    public final void onCallbackClick(int sourceId, View callbackArg) {
        // The cases match the numbers given in the constructor. A null presenter drops the tap
        // silently, and an unknown id does nothing.
        switch (sourceId) {
            case 1: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onAlarmTimeClick();
                }
                break;
            }
            case 2: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onEndTimeClick();
                }
                break;
            }
            case 3: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onCategoryClick();
                }
                break;
            }
            case 4: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onRepeatUntilClick();
                }
                break;
            }
            case 5: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onRepeatTypeClick();
                }
                break;
            }
            case 6: {
                SchedulePresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.onActionClick();
                }
                break;
            }
            default:
                break;
        }
    }
}
