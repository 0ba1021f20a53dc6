/*
 * Callback that receives the list of selected metadata types.
 */
package epic.mychart.android.library.graphics;

import java.util.ArrayList;

public interface IGraphMetadataSwitchListener
{
    public void didSelectMetadataTypes(ArrayList<String> selectedTypes);
}
