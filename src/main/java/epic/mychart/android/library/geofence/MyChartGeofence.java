/*
 * Holds a circular fence (center, radius in meters, loiter delay in milliseconds) and builds the
 * Play services Geofence.Builder for it. It round-trips through a JSONObject: the JSON constructor
 * reads the same four keys that dataModelToJSON writes.
 */
package epic.mychart.android.library.geofence;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular geofence that can be converted to and from JSON.
 */
public class MyChartGeofence
{
    public static final int DEFAULT_RADIUS = 100;

    /**
     * 7 days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long EXPIRATION_DURATION_IN_MILLISECONDS = 7L * 24 * 60 * 60 * 1000;
    private static final int DEFAULT_LOITERDELAYMS = 60 * 1000;
    /**
     * Half a minute, 30,000 ms; the cast drops no fraction since the product is whole.
     */
    protected static final int RESPONSIVENESSMS = (int)(0.5 * 60 * 1000);

    protected static final String RADIUS_KEY = "fence.radius";
    protected static final String LAT_KEY = "fence.lat";
    protected static final String LONG_KEY = "fence.long";
    protected static final String DELAY_KEY = "fence.delay";

    protected LatLng _coordinates;
    protected float _radius;
    protected int _loiterDelay;

    public MyChartGeofence(LatLng coordinates, float radius)
    {
        this(coordinates, radius, DEFAULT_LOITERDELAYMS);
    }

    /**
     * Construct a new MyChartGeofence
     * @param coordinates Coordinates of the center
     * @param radius radius of the geofence in meters. If it is less than DEFAULT_RADIUS, then DEFAULT_RADIUS will be used.
     * @param loiterDelayMS Loitering delay in milliseconds
     */
    public MyChartGeofence(LatLng coordinates, float radius, int loiterDelayMS)
    {
        _coordinates = coordinates;
        // Radii below 100 meters are raised to 100, e.g. 40 becomes 100 and 250 stays 250; the
        // JSON constructor does not apply this floor.
        _radius = (radius >= DEFAULT_RADIUS ? radius : DEFAULT_RADIUS);
        _loiterDelay = loiterDelayMS;
    }

    public MyChartGeofence(JSONObject geofenceJson)
    {
        // A null object leaves every field at its Java default: null coordinates and zero radius
        // and delay.
        if (geofenceJson == null)
        {
            return;
        }

        try
        {
            double lat = geofenceJson.getDouble(LAT_KEY);
            double lon = geofenceJson.getDouble(LONG_KEY);

            _coordinates = new LatLng(lat, lon);
            _radius = (float)geofenceJson.getDouble(RADIUS_KEY);
            _loiterDelay = geofenceJson.getInt(DELAY_KEY);
        }
        catch (JSONException e)
        {
            // Any missing or non-numeric key resets all three fields, overwriting values already
            // read, giving a 100 m fence at 0,0 with the default delay.
            _coordinates = new LatLng(0.0, 0.0);
            _radius = DEFAULT_RADIUS;
            _loiterDelay = DEFAULT_LOITERDELAYMS;
        }
    }

    /**
     * Produce a Geofence.Builder that is ready for add call
     * @return the configured builder
     */
    public Geofence.Builder getFenceBuilder()
    {
        // Fires on entry and on dwelling, where dwell is reported after the loiter delay is spent
        // inside; needs non-null coordinates.
        return new Geofence.Builder()
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                .setCircularRegion(_coordinates.latitude, _coordinates.longitude, _radius)
                .setLoiteringDelay(_loiterDelay)
                .setNotificationResponsiveness(RESPONSIVENESSMS)
                .setExpirationDuration(EXPIRATION_DURATION_IN_MILLISECONDS);
    }

    public double getLat() { return _coordinates.latitude; }
    public double getLong() { return _coordinates.longitude; }
    public double getRadius() { return _radius; }
    public LatLng getCoordinates() { return _coordinates; }

    public JSONObject dataModelToJSON()
    {
        JSONObject result = new JSONObject();
        try
        {
            result.put(LAT_KEY, _coordinates.latitude);
            result.put(LONG_KEY, _coordinates.longitude);
            result.put(RADIUS_KEY, _radius);
            result.put(DELAY_KEY, _loiterDelay);
        }
        catch (JSONException e)
        {
            // org.json rejects NaN or infinite numbers with JSONException, so such a fence yields
            // null rather than a partial object.
            return null;
        }
        return result;
    }
}
