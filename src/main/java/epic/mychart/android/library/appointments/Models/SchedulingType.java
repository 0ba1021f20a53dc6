package epic.mychart.android.library.appointments.Models;

/**
 * Which scheduling path the patient may use: the native wizard, the web flow, or neither.
 */
public enum SchedulingType {
    NATIVE,
    WEB,
    UNALLOWED
}
