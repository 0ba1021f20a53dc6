package epic.mychart.android.library.springboard;

/**
 * Interface used to indicate a component feature.
 */
public interface IComponentFeature extends IFeature
{
}
