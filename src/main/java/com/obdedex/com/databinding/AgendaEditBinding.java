/*
 * Binds an agenda-editing form: it finds the form's views once, fills them from the bound Agenda
 * and an editable flag, and sends edits and clicks back. Each setter stores its value, ORs a bit
 * into mDirtyFlags under the object's lock and requests a rebind. executeBindings later takes and
 * clears those bits and updates only the views whose inputs changed. The three EditTexts write
 * their text back into the current mAgenda through inverse listeners, while clickable rows reach
 * the current presenter through onItemClick by a fixed position number. Both agenda and presenter
 * are read again at event time, so replacing either needs no listener reinstall.
 */
package com.obdedex.com.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.schedule.ScheduleFormatter;

/**
 * Implements ItemClickCallback so that each PositionClickListener built in the constructor calls
 * back into onItemClick with its own position.
 */
public class AgendaEditBinding extends FragmentAgendaEditBinding implements com.obdedex.com.listener.PositionClickListener.ItemClickCallback {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        // Maps view ids to slots of the bindings array: mapBindings stores category_view at 17 and
        // btn_close at 18, and the private constructor hands both slots to the superclass.
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.category_view, 17);
        viewsWithIds.put(R.id.btn_close, 18);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout titleContainer;
    @NonNull
    private final android.widget.EditText nameEdit;
    @NonNull
    private final android.widget.FrameLayout repeatContainer;
    @NonNull
    private final android.widget.TextView repeatUntilText;
    @NonNull
    private final android.widget.FrameLayout repeatUntilContainer;
    @NonNull
    private final android.widget.TextView repeatText;
    @NonNull
    private final android.widget.EditText descriptionEdit;
    @NonNull
    private final android.widget.TextView saveButton;
    @NonNull
    private final android.widget.EditText locationEdit;
    @NonNull
    private final android.widget.FrameLayout startTimeContainer;
    @NonNull
    private final android.widget.TextView startTimeText;
    @NonNull
    private final android.widget.FrameLayout endTimeContainer;
    @NonNull
    private final android.widget.TextView endTimeText;
    @NonNull
    private final android.widget.FrameLayout categoryContainer;
    @NonNull
    private final android.widget.TextView categoryText;
    @NonNull
    private final android.view.View divider;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener endTimeClick;
    @Nullable
    private final android.view.View.OnClickListener startTimeClick;
    @Nullable
    private final android.view.View.OnClickListener saveClick;
    @Nullable
    private final android.view.View.OnClickListener repeatUntilClick;
    @Nullable
    private final android.view.View.OnClickListener repeatClick;
    @Nullable
    private final android.view.View.OnClickListener categoryClick;
    // two-way bindings writing the edited text back into the agenda
    private InverseBindingListener nameListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            // Runs when the name field's text changes. It reads the text as a String and copies it
            // into whatever agenda is bound at that moment; with no agenda bound, the edit is
            // dropped and stored nowhere.
            java.lang.String text = TextViewBindingAdapter.getTextString(nameEdit);
            // localize variables for thread safety
            // agenda != null
            boolean agendaJavaLangObjectNull = false;
            // agenda
            com.obdedex.com.schedule.Agenda agenda = mAgenda;
            // agenda != null
            agendaJavaLangObjectNull = (agenda) != (null);
            // agenda != null ? agenda.setName(text) : null
            if (agendaJavaLangObjectNull) {
                agenda.setName(text);
            }
        }
    };
    private InverseBindingListener descriptionListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            // Same pattern as the name listener, but it writes the description; a null agenda
            // discards the text.
            java.lang.String text = TextViewBindingAdapter.getTextString(descriptionEdit);
            // localize variables for thread safety
            // agenda != null
            boolean agendaJavaLangObjectNull = false;
            // agenda
            com.obdedex.com.schedule.Agenda agenda = mAgenda;
            // agenda != null
            agendaJavaLangObjectNull = (agenda) != (null);
            // agenda != null ? agenda.setDescription(text) : null
            if (agendaJavaLangObjectNull) {
                agenda.setDescription(text);
            }
        }
    };
    private InverseBindingListener locationListener = new InverseBindingListener(){
        @Override
        public void onChange() {
            // Same pattern again for the location field, read from locationEdit at each change.
            java.lang.String text = TextViewBindingAdapter.getTextString(locationEdit);
            // localize variables for thread safety
            // agenda != null
            boolean agendaJavaLangObjectNull = false;
            // agenda
            com.obdedex.com.schedule.Agenda agenda = mAgenda;
            // agenda != null
            agendaJavaLangObjectNull = (agenda) != (null);
            // agenda != null ? agenda.setLocation(text) : null
            if (agendaJavaLangObjectNull) {
                agenda.setLocation(text);
            }
        }
    };
    // dirty flags: 0x1 editable, 0x2 agenda, 0x4 presenter, 0x8 all
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public AgendaEditBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root's view tree and fills a 19-element array with its views,
        // which the private constructor then unpacks slot by slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, includes, viewsWithIds));
    }
    private AgendaEditBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 18, 17 and 16 go to the superclass as an ImageView, a SchCategoryView and a
        // TextView. The 0 is the number of observed local fields, which is why onFieldChange has
        // nothing to react to.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[18]
            , (com.obdedex.com.schedule.SchCategoryView) bindings[17]
            , (android.widget.TextView) bindings[16]
            );
        this.titleContainer = (android.widget.FrameLayout) bindings[0];
        // Each view's tag is cleared once the view is captured; the root gets its own tag from
        // setRootTag below.
        this.titleContainer.setTag(null);
        this.nameEdit = (android.widget.EditText) bindings[1];
        this.nameEdit.setTag(null);
        this.repeatContainer = (android.widget.FrameLayout) bindings[10];
        this.repeatContainer.setTag(null);
        this.repeatUntilText = (android.widget.TextView) bindings[11];
        this.repeatUntilText.setTag(null);
        this.repeatUntilContainer = (android.widget.FrameLayout) bindings[12];
        this.repeatUntilContainer.setTag(null);
        this.repeatText = (android.widget.TextView) bindings[13];
        this.repeatText.setTag(null);
        this.descriptionEdit = (android.widget.EditText) bindings[14];
        this.descriptionEdit.setTag(null);
        this.saveButton = (android.widget.TextView) bindings[15];
        this.saveButton.setTag(null);
        this.locationEdit = (android.widget.EditText) bindings[2];
        this.locationEdit.setTag(null);
        this.startTimeContainer = (android.widget.FrameLayout) bindings[3];
        this.startTimeContainer.setTag(null);
        this.startTimeText = (android.widget.TextView) bindings[4];
        this.startTimeText.setTag(null);
        this.endTimeContainer = (android.widget.FrameLayout) bindings[5];
        this.endTimeContainer.setTag(null);
        this.endTimeText = (android.widget.TextView) bindings[6];
        this.endTimeText.setTag(null);
        this.categoryContainer = (android.widget.FrameLayout) bindings[7];
        this.categoryContainer.setTag(null);
        this.categoryText = (android.widget.TextView) bindings[8];
        this.categoryText.setTag(null);
        this.divider = (android.view.View) bindings[9];
        this.divider.setTag(null);
        this.textTitle.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        this.endTimeClick = new com.obdedex.com.listener.PositionClickListener(this, 2);
        // Each listener carries a fixed position that onItemClick switches on, for example 1 for
        // start time, 2 for end time and 6 for save. These numbers must stay in step with the
        // cases there.
        this.startTimeClick = new com.obdedex.com.listener.PositionClickListener(this, 1);
        this.saveClick = new com.obdedex.com.listener.PositionClickListener(this, 6);
        this.repeatUntilClick = new com.obdedex.com.listener.PositionClickListener(this, 5);
        this.repeatClick = new com.obdedex.com.listener.PositionClickListener(this, 4);
        this.categoryClick = new com.obdedex.com.listener.PositionClickListener(this, 3);
        // Marks everything dirty so the first executeBindings pass fills every view and installs
        // the text watchers and click listeners.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x8 rather than ORing it in, which also overwrites the
                // all-ones starting value. Every mask in executeBindings includes 0x8 (0x9, 0xa
                // and 0x8 itself), so the next pass redraws the title and the agenda fields and
                // installs the listeners.
                mDirtyFlags = 0x8L;
        }
        // The rebind is requested outside the lock; the views change later, when executeBindings
        // runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has work to do. Because executeBindings zeroes the
            // flags, this returns false after a pass until a setter or invalidateAll marks
            // something again.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter keyed by variable id. The ids 23, 26 and 1 match the ones each typed setter
     * reports through notifyPropertyChanged; any other id leaves all state unchanged and returns
     * false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (23 == variableId) {
            setEditable((boolean) variable);
        }
        else if (26 == variableId) {
            setAgenda((com.obdedex.com.schedule.Agenda) variable);
        }
        else if (1 == variableId) {
            setPresenter((com.obdedex.com.schedule.ui.AgendaEditActions) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEditable(boolean editable) {
        // The value is stored before the bit is raised, so a pass triggered by this call reads the
        // new value. Bit 0x1 feeds only the title text, through mask 0x9.
        this.mEditable = editable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setAgenda(@Nullable com.obdedex.com.schedule.Agenda agenda) {
        // Bit 0x2 drives every agenda-derived view through mask 0xa. The text watchers are not
        // reinstalled; they reach the new object because they read mAgenda at each change.
        this.mAgenda = agenda;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setPresenter(@Nullable com.obdedex.com.schedule.ui.AgendaEditActions presenter) {
        // Bit 0x4 is in none of executeBindings' masks, so no view is redrawn for it. The new
        // presenter takes effect at the next click, because onItemClick reads mPresenter at that
        // time.
        this.mPresenter = presenter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no local fields are observed. Changes made inside an existing
        // Agenda do not refresh the views until setAgenda or invalidateAll runs again.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a setter running during this pass raises
        // fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        boolean editable = mEditable;
        // Fields are read once into locals, so the whole pass works from one consistent set of
        // values.
        com.obdedex.com.schedule.Agenda agenda = mAgenda;
        com.obdedex.com.schedule.ui.AgendaEditActions presenter = mPresenter;
        // other variables
        java.lang.String textTitleString = null;
        java.lang.String agendaDescription = null;
        java.lang.String agendaName = null;
        java.lang.String agendaLocation = null;
        java.lang.String startTimeString = null;
        java.lang.String endTimeString = null;
        java.lang.String repeatUntilString = null;
        java.lang.String repeatString = null;
        java.lang.String remindString = null;
        int repeatVisibility = 0;

        // Mask 0x9 is the editable bit plus the full-invalidate bit. For example, after
        // setEditable(true) the flags are 0x1, so this block runs and picks
        // R.string.text_new_agenda; after setAgenda alone the flags are 0x2 and the title keeps
        // its old text.
        if ((dirtyFlags & 0x9L) != 0) {
            if ((dirtyFlags & 0x9L) != 0) {
                if (editable) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            // editable ? @string/text_new_agenda : @string/text_edit_agenda
            textTitleString = ((editable) ? (textTitle.getResources().getString(R.string.text_new_agenda)) : (textTitle.getResources().getString(R.string.text_edit_agenda)));
        }
        // Mask 0xa is the agenda bit plus the full-invalidate bit. With a null agenda the locals
        // keep their defaults (null strings, times 0, not all-day, repeat type 0), so the
        // formatters still run on zeros and the repeat row is hidden.
        if ((dirtyFlags & 0xaL) != 0) {
            long agendaBeginTime = 0L;
            long agendaEndTime = 0L;
            long agendaRepeatUntil = 0L;
            boolean agendaIsAllDay = false;
            int agendaRepeatType = 0;
            if (agenda != null) {
                agendaDescription = agenda.getDescription();
                agendaName = agenda.getName();
                agendaBeginTime = agenda.getBeginTime();
                agendaIsAllDay = agenda.isAllDay();
                agendaLocation = agenda.getLocation();
                agendaRepeatUntil = agenda.getRepeatUntil();
                agendaEndTime = agenda.getEndTime();
                agendaRepeatType = agenda.getRepeatType();
            }
            // formatRemind and formatRepeat receive the agenda object itself, null included, while
            // the time and date formatters receive only the extracted numbers.
            remindString = ScheduleFormatter.formatRemind(agenda);
            repeatString = ScheduleFormatter.formatRepeat(agenda);
            startTimeString = ScheduleFormatter.formatTime(agendaBeginTime, agendaIsAllDay);
            repeatUntilString = ScheduleFormatter.formatDate(agendaRepeatUntil);
            endTimeString = ScheduleFormatter.formatTime(agendaEndTime, agendaIsAllDay);
            // agenda.repeatType > 0
            boolean hasRepeat = agendaRepeatType > 0;
            if ((dirtyFlags & 0xaL) != 0) {
                if (hasRepeat) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
            // hasRepeat ? View.VISIBLE : View.GONE
            repeatVisibility = ((hasRepeat) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0xaL) != 0) {
            // These views are written only when agenda input changed, so a pass that touches only
            // the title leaves text typed into the edits untouched.
            TextViewBindingAdapter.setText(this.nameEdit, agendaName);
            // repeatContainer and divider share one visibility: VISIBLE only when the repeat type
            // is above 0, and GONE for 0 or any negative value.
            this.repeatContainer.setVisibility(repeatVisibility);
            TextViewBindingAdapter.setText(this.repeatUntilText, repeatUntilString);
            TextViewBindingAdapter.setText(this.repeatText, remindString);
            TextViewBindingAdapter.setText(this.descriptionEdit, agendaDescription);
            TextViewBindingAdapter.setText(this.locationEdit, agendaLocation);
            TextViewBindingAdapter.setText(this.startTimeText, startTimeString);
            TextViewBindingAdapter.setText(this.endTimeText, endTimeString);
            TextViewBindingAdapter.setText(this.categoryText, repeatString);
            this.divider.setVisibility(repeatVisibility);
        }
        // Listeners and text watchers are installed only when bit 0x8 is set, which happens only
        // through invalidateAll. Later setter calls never reach this block, so the same listener
        // objects stay in place.
        if ((dirtyFlags & 0x8L) != 0) {
            // Only the inverse listener is supplied; the before-, on- and after-change callbacks
            // are passed as null.
            TextViewBindingAdapter.setTextWatcher(this.nameEdit
                    , (TextViewBindingAdapter.BeforeTextChanged)null
                    , (TextViewBindingAdapter.OnTextChanged)null
                    , (TextViewBindingAdapter.AfterTextChanged)null
                    , nameListener);
            this.repeatContainer.setOnClickListener(this.repeatClick);
            this.repeatUntilContainer.setOnClickListener(this.repeatUntilClick);
            TextViewBindingAdapter.setTextWatcher(this.descriptionEdit
                    , (TextViewBindingAdapter.BeforeTextChanged)null
                    , (TextViewBindingAdapter.OnTextChanged)null
                    , (TextViewBindingAdapter.AfterTextChanged)null
                    , descriptionListener);
            this.saveButton.setOnClickListener(this.saveClick);
            TextViewBindingAdapter.setTextWatcher(this.locationEdit
                    , (TextViewBindingAdapter.BeforeTextChanged)null
                    , (TextViewBindingAdapter.OnTextChanged)null
                    , (TextViewBindingAdapter.AfterTextChanged)null
                    , locationListener);
            this.startTimeContainer.setOnClickListener(this.startTimeClick);
            this.endTimeContainer.setOnClickListener(this.endTimeClick);
            this.categoryContainer.setOnClickListener(this.categoryClick);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // The title is written last, using the string chosen under mask 0x9 above; it is null
            // and untouched when that mask is clear.
            TextViewBindingAdapter.setText(this.textTitle, textTitleString);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onItemClick(int position, android.view.View view) {
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter != null
        boolean presenterJavaLangObjectNull1 = false;
        // presenter != null
        boolean presenterJavaLangObjectNull2 = false;
        // presenter != null
        boolean presenterJavaLangObjectNull3 = false;
        // presenter != null
        boolean presenterJavaLangObjectNull4 = false;
        // presenter != null
        boolean presenterJavaLangObjectNull5 = false;
        // Each case reads mPresenter into a local at click time and does nothing when it is null,
        // so clicks before setPresenter are ignored. A position with no case, such as 0 or 7, also
        // does nothing.
        switch(position) {
            case 1: {
                // localize variables for thread safety
                com.obdedex.com.schedule.ui.AgendaEditActions presenter = mPresenter;
                // presenter != null
                presenterJavaLangObjectNull5 = (presenter) != (null);
                // presenter != null ? presenter.showStartTimeDialog() : null
                if (presenterJavaLangObjectNull5) {
                    presenter.showStartTimeDialog();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.obdedex.com.schedule.ui.AgendaEditActions presenter = mPresenter;
                // presenter != null
                presenterJavaLangObjectNull4 = (presenter) != (null);
                // presenter != null ? presenter.showEndTimeDialog() : null
                if (presenterJavaLangObjectNull4) {
                    presenter.showEndTimeDialog();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.obdedex.com.schedule.ui.AgendaEditActions presenter = mPresenter;
                // presenter != null
                presenterJavaLangObjectNull3 = (presenter) != (null);
                // presenter != null ? presenter.showRepeatDialog() : null
                if (presenterJavaLangObjectNull3) {
                    presenter.showRepeatDialog();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                com.obdedex.com.schedule.ui.AgendaEditActions presenter = mPresenter;
                // presenter != null
                presenterJavaLangObjectNull2 = (presenter) != (null);
                // presenter != null ? presenter.showRepeatUntilDialog() : null
                if (presenterJavaLangObjectNull2) {
                    presenter.showRepeatUntilDialog();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                com.obdedex.com.schedule.ui.AgendaEditActions presenter = mPresenter;
                // presenter != null
                presenterJavaLangObjectNull1 = (presenter) != (null);
                // presenter != null ? presenter.showRemindDialog() : null
                if (presenterJavaLangObjectNull1) {
                    presenter.showRemindDialog();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                com.obdedex.com.schedule.ui.AgendaEditActions presenter = mPresenter;
                // presenter != null
                presenterJavaLangObjectNull = (presenter) != (null);
                // presenter != null ? presenter.onSaveClick() : null
                if (presenterJavaLangObjectNull) {
                    // Position 6 belongs to the listener set on saveButton.
                    presenter.onSaveClick();
                }
                break;
            }
        }
    }
}
