package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

/**
 * Abstract base class for <code>IFeature</code> implementations that contains shared
 * reading and writing of its fields to a <code>Parcel</code>.
 */
public abstract class Feature implements IFeature
{
    private String _title;
    private int _badgeNum;

    public Feature(String title, int badgeNum) {
        _title = title;
        _badgeNum = badgeNum;
    }

    // Restores the fields from a Parcel
    protected Feature(Parcel in) {
        // Must read in the same order writeToParcel writes: title, then badge number.
        _title = in.readString();
        _badgeNum = in.readInt();
    }

    // Writes the fields to a Parcel
    protected void writeToParcel(Parcel out, int flags)
    {
        // Subclasses must write any extra fields after these two and read them back in the same
        // order.
        out.writeString(_title);
        out.writeInt(_badgeNum);
    }

    public void setBadgeNum(int badgeNum) {_badgeNum = badgeNum; }

    @Override
    public int getBadgeNum() { return _badgeNum; }

    @Override
    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public abstract Drawable getIcon(Context context);

    @Override
    public abstract Intent getIntent(Context context);
}
