package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.tasks.ToDoCellLinkItem;
import com.brivitra.patientengagement.todo.tasks.ToDoDayCompletedDataItem;
import com.brivitra.patientengagement.todo.tasks.ToDoListHeaderCell;
import com.brivitra.patientengagement.todo.utilities.ToDoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the to-do lists. Every item is kept under the day it belongs to; each list (today's,
 * overdue, future, everything, a medication bucket) is the part of these items that its display
 * flags select, in day order, with date headers and today's progress row when asked for:
 * <ul>
 * <li>showFinished: finished (completed or skipped) items are shown too;</li>
 * <li>showOverdue / showFuture: the overdue, or the future, items; both give every item, neither
 * gives today's items;</li>
 * <li>showHeaderInfo: a date header opens each day;</li>
 * <li>showThumbUp: today's progress row comes first.</li>
 * </ul>
 * Medication tasks that share a reminder time are shown together as a {@link MedsBucketTask}, in
 * which instructions for the same medication form a {@link MedsGroupTask}.
 */
public class ToDoTasks {

    private static final int APPOINTMENT_WEIGHT = 100;
    private static final int HEALTH_ADVISORY_WEIGHT = 200;
    private static final int TASK_WEIGHT = 300;
    private static final int LINK_WEIGHT = 1000;

    /**
     * A list item and what the lists need to know about it.
     */
    public abstract static class ToDoTaskItem {
        public abstract boolean isFuture();

        public abstract boolean isActionable();

        public abstract boolean isSkipped();

        public abstract boolean isFinished();

        public abstract boolean isOverdue();

        /**
         * @return true for an item shown in every list, whatever the display flags.
         */
        public abstract boolean isAlwaysVisible();

        public abstract Date getDate();

        /**
         * @return The model the list shows for this item.
         */
        public abstract ITaskItem getData();

        /**
         * @return The item's place among the items of its day; lower comes first.
         */
        public abstract int getWeight();
    }

    /**
     * A row of today's list leading to the overdue or the future tasks.
     */
    public static class ToDoLinkItem extends ToDoTaskItem {
        private final ToDoCellLinkItem _link;
        private final Date _date = new Date();

        public ToDoLinkItem(ToDoCellLinkItem.LinkType type) {
            _link = new ToDoCellLinkItem(type);
        }

        @Override public boolean isFuture() { return false; }
        @Override public boolean isActionable() { return false; }
        @Override public boolean isSkipped() { return false; }
        @Override public boolean isFinished() { return false; }
        @Override public boolean isOverdue() { return false; }
        @Override public boolean isAlwaysVisible() { return false; }
        @Override public Date getDate() { return _date; }
        @Override public ITaskItem getData() { return _link; }
        @Override public int getWeight() { return LINK_WEIGHT + _link.getType().ordinal(); }
    }

    private static class TaskInstanceItem extends ToDoTaskItem {
        private TaskInstance _instance;

        TaskInstanceItem(TaskInstance instance) {
            _instance = instance;
        }

        @Override public boolean isFuture() { return _instance.isFuture(); }
        @Override public boolean isActionable() { return _instance.isActionable(); }
        @Override public boolean isSkipped() { return _instance.isSkipped(); }
        @Override public boolean isFinished() { return _instance.isFinished(); }
        @Override public boolean isOverdue() { return _instance.isOverdue(); }
        @Override public boolean isAlwaysVisible() { return false; }
        @Override public Date getDate() { return _instance.getDueDate(); }
        @Override public ITaskItem getData() { return _instance; }
        @Override public int getWeight() { return TASK_WEIGHT; }
    }

    private static class TaskGroupItem extends ToDoTaskItem {
        private final TaskGroup _group;

        TaskGroupItem(TaskGroup group) {
            _group = group;
        }

        @Override public boolean isFuture() { return _group.isFuture(); }
        @Override public boolean isActionable() { return _group.isActionable(); }
        @Override public boolean isSkipped() { return _group.isSkipped(); }
        @Override public boolean isFinished() { return _group.isFinished(); }
        @Override public boolean isOverdue() { return _group.isOverdue(); }
        @Override public boolean isAlwaysVisible() { return false; }
        @Override public Date getDate() { return _group.getDueDate(); }
        @Override public ITaskItem getData() { return _group; }
        @Override public int getWeight() { return TASK_WEIGHT; }
    }

    private static class AppointmentItem extends ToDoTaskItem {
        private final Appointment _appointment;

        AppointmentItem(Appointment appointment) {
            _appointment = appointment;
        }

        @Override public boolean isFuture() { return !DateUtil.isDateBeforeTomorrow(getDate()); }
        @Override public boolean isActionable() { return !isFinished(); }
        @Override public boolean isSkipped() { return false; }
        @Override public boolean isFinished() { return _appointment.getECheckInStatus() == Appointment.ECheckInStatus.COMPLETED; }
        @Override public boolean isOverdue() { return false; }
        @Override public boolean isAlwaysVisible() { return false; }
        @Override public Date getDate() { return _appointment.getDate() != null ? _appointment.getDate() : new Date(); }
        @Override public ITaskItem getData() { return _appointment; }
        @Override public int getWeight() { return APPOINTMENT_WEIGHT; }
    }

    /**
     * Health advisories are listed with today's items; their own text tells when they are due.
     */
    private static class HealthAdvisoryItem extends ToDoTaskItem {
        private final HealthAdvisory _healthAdvisory;
        private final Date _date = new Date();

        HealthAdvisoryItem(HealthAdvisory healthAdvisory) {
            _healthAdvisory = healthAdvisory;
        }

        @Override public boolean isFuture() { return false; }
        @Override public boolean isActionable() { return _healthAdvisory.isActionable(); }
        @Override public boolean isSkipped() { return false; }
        @Override public boolean isFinished() { return !_healthAdvisory.isActionable(); }
        @Override public boolean isOverdue() { return false; }
        @Override public boolean isAlwaysVisible() { return false; }
        @Override public Date getDate() { return _date; }
        @Override public ITaskItem getData() { return _healthAdvisory; }
        @Override public int getWeight() { return HEALTH_ADVISORY_WEIGHT; }
    }

    /**
     * An item under the day it is listed in.
     */
    private static class Entry {
        final Date _day;
        final ToDoTaskItem _item;

        Entry(Date day, ToDoTaskItem item) {
            _day = day;
            _item = item;
        }
    }

    private final List<Entry> _entries = new ArrayList<>();
    /**
     * The lists built so far, by their display flags. Cleared whenever an item or a status changes.
     */
    private final Map<Integer, List<ITaskItem>> _lists = new HashMap<>();
    private boolean _isSorted = true;

    public ToDoTasks() {
    }

    //region Building

    /**
     * Replaces the items with the given ones. Any list may be null.
     *
     * @param tasks         The patient's tasks, whose instances are listed; medication instances
     *                      that share a reminder time are put in buckets.
     * @param taskInstances Instances listed as they are, e.g. those of one bucket.
     * @param medsGroups    Medication groups listed as they are.
     */
    public void updateWithData(PatientContext patientContext, List<Appointment> appointments, List<HealthAdvisory> healthAdvisories,
                               List<Order> upcomingOrders, List<Task> tasks, List<TaskInstance> taskInstances,
                               List<MedsGroupTask> medsGroups, TimeZoneSetting timeZoneSetting) {
        _entries.clear();
        if (appointments != null) {
            for (Appointment appointment : appointments) {
                addItem(new AppointmentItem(appointment));
            }
        }
        if (healthAdvisories != null) {
            for (HealthAdvisory healthAdvisory : healthAdvisories) {
                addItem(new HealthAdvisoryItem(healthAdvisory));
            }
        }
        // Upcoming orders carry nothing to show (Order has no fields) and get no row.

        if (tasks != null) {
            List<TaskInstance> instances = new ArrayList<>();
            for (Task task : tasks) {
                TaskInfo taskInfo = task.getTaskInfo();
                for (TaskInstance instance : task.getTaskInstances()) {
                    instance.setTaskInfo(taskInfo);
                    prepareInstance(instance, patientContext, timeZoneSetting);
                    instances.add(instance);
                }
            }
            addInstancesInBuckets(instances);
        }
        if (taskInstances != null) {
            for (TaskInstance instance : taskInstances) {
                prepareInstance(instance, patientContext, timeZoneSetting);
                addItem(new TaskInstanceItem(instance));
            }
        }
        if (medsGroups != null) {
            for (MedsGroupTask group : medsGroups) {
                for (TaskInstance instance : group.getTaskInstances()) {
                    prepareInstance(instance, patientContext, timeZoneSetting);
                }
                if (timeZoneSetting != null) {
                    group.setTimeZoneSetting(timeZoneSetting);
                }
                addItem(new TaskGroupItem(group));
            }
        }
        onDataSetChanged();
    }

    private static void prepareInstance(TaskInstance instance, PatientContext patientContext, TimeZoneSetting timeZoneSetting) {
        if (patientContext != null) {
            instance.setPatientContext(patientContext);
        }
        if (timeZoneSetting != null) {
            instance.setTimeZoneSetting(timeZoneSetting);
        }
    }

    /**
     * Medication instances with a reminder time (a bucket numbered other than 0) are gathered per
     * bucket and day. Within a bucket, instructions for the same medication (same generic name)
     * form a group. A bucket holding a single row shows that row on its own.
     */
    private void addInstancesInBuckets(List<TaskInstance> instances) {
        Map<String, List<TaskInstance>> bucketInstances = new LinkedHashMap<>();
        for (TaskInstance instance : instances) {
            if (instance.getTaskDocTypeEnum() == Task.TaskDocType.MAR && instance.getBucket() != null
                    && instance.getBucket().getNumber() != 0 && instance.getDueDate() != null) {
                String key = instance.getBucket().getNumber() + "|" + DateUtil.getBeginningOfDay(instance.getDueDate()).getTime();
                List<TaskInstance> list = bucketInstances.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    bucketInstances.put(key, list);
                }
                list.add(instance);
            } else {
                addItem(new TaskInstanceItem(instance));
            }
        }

        for (List<TaskInstance> list : bucketInstances.values()) {
            Map<String, List<TaskInstance>> byMedication = new LinkedHashMap<>();
            List<TaskInstance> singles = new ArrayList<>();
            for (TaskInstance instance : list) {
                Medication med = instance.getTaskInfo().getMed();
                String name = med == null ? null : med.getMdlName();
                if (StringUtils.isNullOrWhiteSpace(name)) {
                    singles.add(instance);
                    continue;
                }
                List<TaskInstance> sameMedication = byMedication.get(name);
                if (sameMedication == null) {
                    sameMedication = new ArrayList<>();
                    byMedication.put(name, sameMedication);
                }
                sameMedication.add(instance);
            }
            List<MedsGroupTask> groups = new ArrayList<>();
            for (List<TaskInstance> sameMedication : byMedication.values()) {
                if (sameMedication.size() == 1) {
                    singles.add(sameMedication.get(0));
                    continue;
                }
                MedsGroupTask group = new MedsGroupTask();
                for (TaskInstance instance : sameMedication) {
                    group.addTaskInstance(instance);
                }
                groups.add(group);
            }

            if (singles.size() + groups.size() == 1) {
                if (singles.isEmpty()) {
                    addItem(new TaskGroupItem(groups.get(0)));
                } else {
                    addItem(new TaskInstanceItem(singles.get(0)));
                }
                continue;
            }

            TaskInstance first = list.get(0);
            MedsBucketTask bucket = new MedsBucketTask();
            bucket.setBucket(first.getBucket());
            bucket.setDueTime(first.getDueTime());
            bucket.setTaskInfo(first.getTaskInfo());
            bucket.setTimeZoneSetting(first.getTimeZoneSetting());
            for (TaskInstance instance : singles) {
                instance.setIsDisplayedInBucket(true);
                bucket.addTaskInstance(instance);
            }
            for (MedsGroupTask group : groups) {
                group.setIsDisplayedInBucket(true);
                bucket.addTaskGroup(group);
                bucket._isActionable |= group.isActionable();
            }
            addItem(new TaskGroupItem(bucket));
        }
    }

    private void addItem(ToDoTaskItem item) {
        Date date = item.getDate();
        addListItem(date != null ? date : new Date(), item);
    }

    /**
     * Adds an item under the day of the given date.
     */
    public void addListItem(Date date, ToDoTaskItem item) {
        _entries.add(new Entry(DateUtil.getBeginningOfDay(date), item));
        _isSorted = false;
        onDataSetChanged();
    }

    /**
     * Orders the items of a medication bucket: by kind, then by name (the footer stays last).
     */
    public void sortItemsForMedBucket(final Context context, final PatientContext patientContext) {
        Collections.sort(_entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry first, Entry second) {
                int result = Integer.compare(first._item.getWeight(), second._item.getWeight());
                if (result == 0) {
                    String firstName = ToDoUtil.getTaskDisplayName(first._item, context, patientContext);
                    String secondName = ToDoUtil.getTaskDisplayName(second._item, context, patientContext);
                    result = (firstName == null ? "" : firstName).compareToIgnoreCase(secondName == null ? "" : secondName);
                }
                return result;
            }
        });
        _isSorted = true;
        onDataSetChanged();
    }

    private void sortIfNeeded() {
        if (_isSorted) {
            return;
        }
        Collections.sort(_entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry first, Entry second) {
                int result = first._day.compareTo(second._day);
                if (result == 0) {
                    result = Integer.compare(first._item.getWeight(), second._item.getWeight());
                }
                if (result == 0 && first._item.getDate() != null && second._item.getDate() != null) {
                    result = first._item.getDate().compareTo(second._item.getDate());
                }
                return result;
            }
        });
        _isSorted = true;
    }

    /**
     * Forgets the lists built so far, so they are built again from the items' current state.
     */
    public void onDataSetChanged() {
        _lists.clear();
    }

    //endregion

    //region Lists

    private static boolean isVisible(ToDoTaskItem item, boolean showFinished, boolean showOverdue, boolean showFuture) {
        if (item.isAlwaysVisible()) {
            return true;
        }
        if (!showFinished && item.isFinished()) {
            return false;
        }
        if (item.isOverdue()) {
            return showOverdue;
        }
        if (item.isFuture()) {
            return showFuture;
        }
        return showOverdue == showFuture;
    }

    private List<ITaskItem> getList(boolean showFinished, boolean showOverdue, boolean showFuture, boolean showHeaderInfo, boolean showThumbUp) {
        int key = (showFinished ? 1 : 0) | (showOverdue ? 2 : 0) | (showFuture ? 4 : 0) | (showHeaderInfo ? 8 : 0) | (showThumbUp ? 16 : 0);
        List<ITaskItem> list = _lists.get(key);
        if (list != null) {
            return list;
        }
        sortIfNeeded();
        list = new ArrayList<>();
        if (showThumbUp) {
            int[] today = countTodayTasks();
            if (today[0] > 0) {
                list.add(new ToDoDayCompletedDataItem(today[0], today[1], today[2]));
            }
        }
        Date currentDay = null;
        for (Entry entry : _entries) {
            if (!isVisible(entry._item, showFinished, showOverdue, showFuture)) {
                continue;
            }
            if (showHeaderInfo && !entry._day.equals(currentDay)) {
                list.add(ToDoListHeaderCell.getInstance(entry._day));
                currentDay = entry._day;
            }
            list.add(entry._item.getData());
        }
        _lists.put(key, list);
        return list;
    }

    public boolean isEmpty() {
        return _entries.isEmpty();
    }

    public int getListItemCount(boolean showFinished, boolean showOverdue, boolean showFuture, boolean showHeaderInfo, boolean showThumbUp) {
        return getList(showFinished, showOverdue, showFuture, showHeaderInfo, showThumbUp).size();
    }

    /**
     * @return The row at the position, or null if there is none.
     */
    public ITaskItem getListItemAtPosition(boolean showFinished, boolean showOverdue, boolean showFuture, boolean showHeaderInfo, boolean showThumbUp, int position) {
        List<ITaskItem> list = getList(showFinished, showOverdue, showFuture, showHeaderInfo, showThumbUp);
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * @return The position of the row showing the item, or -1 if it is not shown.
     */
    public int getPositionOfListItem(boolean showFinished, boolean showOverdue, boolean showFuture, boolean showHeaderInfo, boolean showThumbUp, ITaskItem item) {
        List<ITaskItem> list = getList(showFinished, showOverdue, showFuture, showHeaderInfo, showThumbUp);
        for (int i = 0; i < list.size(); i++) {
            if (isSame(list.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSame(ITaskItem listItem, ITaskItem item) {
        return listItem == item || (item != null && listItem.isSameTaskItem(item));
    }

    /**
     * @return The day the item is listed under, or null if it is not an item of these lists.
     */
    public Date getGroupDateForItem(boolean showFinished, boolean showOverdue, boolean showFuture, boolean showHeaderInfo, boolean showThumbUp, ITaskItem item) {
        if (item instanceof ToDoListHeaderCell) {
            return ((ToDoListHeaderCell) item).getDate();
        }
        Entry entry = findEntry(item);
        return entry == null ? null : entry._day;
    }

    /**
     * @return The position of the header of the given day, or -1 if that header is not shown.
     */
    public int getGroupHeaderPosition(boolean showFinished, boolean showOverdue, boolean showFuture, boolean showHeaderInfo, boolean showThumbUp, Date date) {
        if (date == null || !showHeaderInfo) {
            return -1;
        }
        List<ITaskItem> list = getList(showFinished, showOverdue, showFuture, showHeaderInfo, showThumbUp);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ToDoListHeaderCell && date.equals(((ToDoListHeaderCell) list.get(i)).getDate())) {
                return i;
            }
        }
        return -1;
    }

    private Entry findEntry(ITaskItem item) {
        for (Entry entry : _entries) {
            if (isSame(entry._item.getData(), item)) {
                return entry;
            }
        }
        return null;
    }

    //endregion

    //region Changes

    /**
     * Sets the status of a task or of every task of a group, marked as being saved.
     *
     * @return true if the change shows or hides the item's row in a list with the given
     * showFinished flag.
     */
    public boolean updateStatusForTask(ITaskItem item, boolean showFinished, Task.TaskStatus newStatus) {
        Entry entry = findEntry(item);
        boolean wasVisible = entry == null || showFinished || !entry._item.isFinished() || entry._item.isAlwaysVisible();
        if (item instanceof TaskInstance) {
            TaskInstance instance = (TaskInstance) item;
            instance.setTaskStatusEnum(newStatus);
            instance.setStatusIsSaving(true);
        } else if (item instanceof TaskGroup) {
            List<TaskInstance> instances = new ArrayList<>(((TaskGroup) item).getTaskInstances());
            if (item instanceof MedsBucketTask) {
                for (MedsGroupTask group : ((MedsBucketTask) item).getTaskGroups()) {
                    instances.addAll(group.getTaskInstances());
                }
            }
            for (TaskInstance instance : instances) {
                instance.setTaskStatusEnum(newStatus);
                instance.setStatusIsSaving(true);
            }
        }
        onDataSetChanged();
        boolean isVisible = entry == null || showFinished || !entry._item.isFinished() || entry._item.isAlwaysVisible();
        return wasVisible != isVisible;
    }

    /**
     * Brings the listed task or group that matches the given one up to date with it: a task is put
     * in the listed one's place; a group's task instances replace those of the listed group, and
     * are given its patient.
     *
     * @return false if nothing listed matches it.
     */
    public boolean tryUpdateListItem(ITaskItem item) {
        for (Entry entry : _entries) {
            if (!isSame(entry._item.getData(), item)) {
                continue;
            }
            if (entry._item instanceof TaskInstanceItem && item instanceof TaskInstance) {
                ((TaskInstanceItem) entry._item)._instance = (TaskInstance) item;
            } else if (entry._item instanceof TaskGroupItem && item instanceof TaskGroup) {
                TaskGroup listed = (TaskGroup) entry._item.getData();
                TaskGroup update = (TaskGroup) item;
                PatientContext patientContext = listed.getPatientContext();
                List<TaskInstance> instances = new ArrayList<>(update.getTaskInstances());
                if (update instanceof MedsBucketTask) {
                    for (MedsGroupTask group : ((MedsBucketTask) update).getTaskGroups()) {
                        instances.addAll(group.getTaskInstances());
                    }
                }
                for (TaskInstance instance : instances) {
                    prepareInstance(instance, patientContext, null);
                }
                if (listed instanceof MedsBucketTask && update instanceof MedsBucketTask) {
                    ((MedsBucketTask) listed).updateTaskInstances((MedsBucketTask) update);
                } else {
                    listed.updateTaskInstances(update);
                }
            } else {
                continue;
            }
            onDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Future tasks are listed one row each and never collapsed into a {@link FutureTasks} row, so
     * there is nothing to expand.
     *
     * @return The number of rows the placeholder expanded into, or -1 if it is not in the lists.
     */
    public int expandFuturePlaceHolderEntry(FutureTasks futureTasks) {
        return -1;
    }

    //endregion

    //region Counts

    private static boolean isTask(ToDoTaskItem item) {
        return item.getData() instanceof TaskInstance || item.getData() instanceof TaskGroup;
    }

    private static boolean isToday(ToDoTaskItem item) {
        return !item.isOverdue() && !item.isFuture();
    }

    /**
     * @return {all, finished, skipped} of today's tasks.
     */
    private int[] countTodayTasks() {
        int[] counts = new int[3];
        for (Entry entry : _entries) {
            if (isTask(entry._item) && isToday(entry._item)) {
                counts[0]++;
                if (entry._item.isFinished()) {
                    counts[1]++;
                }
                if (entry._item.isSkipped()) {
                    counts[2]++;
                }
            }
        }
        return counts;
    }

    /**
     * @return Whether there is a task for today, finished or not.
     */
    public boolean hasToDoTask() {
        return countTodayTasks()[0] > 0;
    }

    public int getOverdueTaskCount() {
        int count = 0;
        for (Entry entry : _entries) {
            if (isTask(entry._item) && entry._item.isOverdue()) {
                count++;
            }
        }
        return count;
    }

    public int getActionableOverdueTaskCount() {
        int count = 0;
        for (Entry entry : _entries) {
            if (isTask(entry._item) && entry._item.isOverdue() && entry._item.isActionable() && !entry._item.isFinished()) {
                count++;
            }
        }
        return count;
    }

    public int getFutureTaskCount() {
        int count = 0;
        for (Entry entry : _entries) {
            if (isTask(entry._item) && entry._item.isFuture()) {
                count++;
            }
        }
        return count;
    }

    public int getActionableNowTodayTaskCount() {
        int count = 0;
        for (Entry entry : _entries) {
            if (isTask(entry._item) && isToday(entry._item) && entry._item.isActionable() && !entry._item.isFinished()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return The percentage (0 to 100) of today's tasks that are finished.
     */
    public float getTodayTaskProgress() {
        int[] today = countTodayTasks();
        return today[0] == 0 ? 0.0f : 100.0f * today[1] / today[0];
    }

    /**
     * @return Whether every task of today is finished.
     */
    public boolean shouldShowFirework() {
        int[] today = countTodayTasks();
        return today[0] > 0 && today[1] == today[0];
    }

    /**
     * @return How many of today's task instances are still to be done, per document type, with
     * the total under OVERALL.
     */
    public Hashtable<Task.TaskDocType, Integer> getDueTodayByDocType() {
        Hashtable<Task.TaskDocType, Integer> dueToday = new Hashtable<>();
        int total = 0;
        for (Entry entry : _entries) {
            if (!isTask(entry._item) || !isToday(entry._item)) {
                continue;
            }
            List<TaskInstance> instances = new ArrayList<>();
            if (entry._item.getData() instanceof TaskInstance) {
                instances.add((TaskInstance) entry._item.getData());
            } else {
                TaskGroup group = (TaskGroup) entry._item.getData();
                instances.addAll(group.getTaskInstances());
                if (group instanceof MedsBucketTask) {
                    for (MedsGroupTask medsGroup : ((MedsBucketTask) group).getTaskGroups()) {
                        instances.addAll(medsGroup.getTaskInstances());
                    }
                }
            }
            for (TaskInstance instance : instances) {
                if (instance.isFinished()) {
                    continue;
                }
                Task.TaskDocType docType = instance.getTaskDocTypeEnum();
                Integer count = dueToday.get(docType);
                dueToday.put(docType, count == null ? 1 : count + 1);
                total++;
            }
        }
        dueToday.put(Task.TaskDocType.OVERALL, total);
        return dueToday;
    }

    /**
     * @return The listed tasks and groups, whatever their day or status.
     */
    public List<ToDoTaskItem> getCurrentToDoItems() {
        List<ToDoTaskItem> items = new ArrayList<>();
        for (Entry entry : _entries) {
            if (isTask(entry._item)) {
                items.add(entry._item);
            }
        }
        return items;
    }

    //endregion
}
