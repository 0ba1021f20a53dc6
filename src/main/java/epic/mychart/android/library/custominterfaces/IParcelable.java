/*
 * Joins Android Parcelable with the IObject XML parse contract and adds nothing else.
 */
package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

public interface IParcelable extends Parcelable, IObject
{
}
