package com.brivitra.patientengagement.todo.tasks;

import com.brivitra.patientengagement.todo.models.ITaskItem;

/**
 * A row of today's list that leads to the overdue or the future tasks.
 */
public class ToDoCellLinkItem implements ITaskItem {

    public enum LinkType {
        TODAY_TO_OVERDUE,
        TODAY_TO_FUTURE
    }

    private final LinkType _type;

    public ToDoCellLinkItem(LinkType type) {
        _type = type;
    }

    public LinkType getType() {
        return _type;
    }

    /**
     * Links match when they lead to the same list.
     */
    @Override
    public boolean isSameTaskItem(ITaskItem otherTaskItem) {
        return otherTaskItem instanceof ToDoCellLinkItem && ((ToDoCellLinkItem) otherTaskItem)._type == _type;
    }
}
