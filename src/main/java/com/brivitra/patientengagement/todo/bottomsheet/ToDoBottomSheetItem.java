package com.brivitra.patientengagement.todo.bottomsheet;

import android.graphics.drawable.Drawable;

/**
 * Defines the base class for a view that goes into the to-do bottom sheet.
 */
public abstract class ToDoBottomSheetItem implements Comparable<ToDoBottomSheetItem> {
    /**
     * The int values set display order, lowest first. Values must stay distinct, or two items
     * would sort as equal.
     */
    public enum Identifier {
        ANSWER_QUESTIONNAIRE(1),
        RECORD_SYMPTOM(2),
        CREATE_TASK(3),
        MANAGE_CREATED_TASKS(4),
        MANAGE_REMINDERS(5),
        SHOW_FINISHED_TASKS(6);

        private final int _value;

        Identifier(int value) {
            _value = value;
        }

        public int getValue() { return _value; }
    }

    private Identifier _id;
    private ToDoBottomSheetAdapter.ToDoBottomSheetViewType _viewType;
    private Drawable _icon;
    private String _headerText;
    private String _helperText;

    /**
     * @param id The id that identifies this item.
     * @param icon The drawable icon for this item.
     * @param headerText The header text that describes this item.
     * @param helperText The helper text that enhances the description for this item.
     * @param type The view type to present for this item.
     */
    public ToDoBottomSheetItem(final Identifier id, final Drawable icon, final String headerText, final String helperText, final ToDoBottomSheetAdapter.ToDoBottomSheetViewType type) {
        _id = id;
        _icon = icon;
        _headerText = headerText;
        _helperText = helperText;
        _viewType = type;
    }

    public Identifier getId() {
        return _id;
    }

    public Drawable getIcon() {
        return _icon;
    }

    public String getHeaderText() {
        return _headerText;
    }

    public String getHelperText() {
        return _helperText;
    }

    public ToDoBottomSheetAdapter.ToDoBottomSheetViewType getViewType() {
        return _viewType;
    }

    @Override
    public int compareTo(ToDoBottomSheetItem o) {
        // Subtraction cannot overflow with values 1 to 6. For example, ANSWER_QUESTIONNAIRE(1)
        // against SHOW_FINISHED_TASKS(6) gives -5, so the questionnaire sorts first.
        return _id.getValue() - o._id.getValue();
    }
}
