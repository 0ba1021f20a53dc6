package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowValueType;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to run in the background to fetch Google fit data and hand the readings to a listener
 *
 */
class FetchGoogleFitDataTask extends AsyncTask<Void, Void, List<FlowsheetReading>> {
    private Context _context;
    private String _linkId;
    private String _refreshToken;
    private String _clientId;
    private String _clientSecret;
    private int _maxSyncDays;
    private int[] _enabledRowTypes;
    private final Map<Integer, String> _unitMap  = new HashMap<>();
    /**
     * Tokens handed to the listener: an initial token for rows fetched without one, or the next
     * page token from a response. It is kept apart from the stored tokens read in doInBackground.
     */
    private final Map<Integer, String> _pageTokenMap = new HashMap<>();
    private IOnFetchGoogleFitDataListener _listener;

    /**
     * onPostExecute calls onDataFetched only for a non-empty list. Null and empty results both go
     * to onNoData.
     */
    interface IOnFetchGoogleFitDataListener {
        void onDataFetched(List<FlowsheetReading> readings, Map<Integer, String> pageTokenMap);
        void onNoData();
    }

    /**
     * Default constructor
     * @param context {@link Context}
     * @param linkId Link ID of the user's Google Fit account
     * @param refreshToken Used for retrieving a user's Google Fit access token
     * @param clientId Used for retrieving a user's Google Fit access token
     * @param clientSecret Used for retrieving a user's Google Fit access token
     * @param maxSyncDays The lookback period in days
     * @param enabledRowTypes The row types the user has enabled
     * @param unitMap Map of flowsheet row types to unit strings
     * @param listener An implementation of {@link IOnFetchGoogleFitDataListener}
     */
    FetchGoogleFitDataTask(Context context, String linkId, String refreshToken, String clientId,
                           String clientSecret, int maxSyncDays, int[] enabledRowTypes, Map<Integer, String> unitMap,
                           IOnFetchGoogleFitDataListener listener) {
        this._context = context;
        this._linkId = linkId;
        this._refreshToken = refreshToken;
        this._clientId = clientId;
        this._clientSecret = clientSecret;
        this._maxSyncDays = maxSyncDays;
        this._enabledRowTypes = enabledRowTypes;
        this._unitMap.clear();
        this._unitMap.putAll(unitMap);
        this._pageTokenMap.clear();
        this._listener = listener;
        // Storage is initialized before doInBackground reads and writes preferences.
        Storage.initStorage(this._context);
    }

    @Override
    protected List<FlowsheetReading> doInBackground(Void... params) {
        // Returns null rather than an empty list, and the last sync time is then not updated.
        if (StringUtils.isNullOrWhiteSpace(_linkId)
                || StringUtils.isNullOrWhiteSpace(_refreshToken)
                || _enabledRowTypes == null || _enabledRowTypes.length == 0) {
            return null;
        }
        List<FlowsheetReading> readings = new ArrayList<>();
        Date curTime = new Date();

        // Calculate the oldest possible date from the maximum sync days.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curTime);
        // Example: with _maxSyncDays 30, points ending more than 30 days before now are skipped.
        // With 0, the window starts at now.
        calendar.add(Calendar.DATE, -_maxSyncDays);
        Date oldestDate = calendar.getTime();

        // Keep only one of systolic and diastolic, since one blood pressure fetch returns both values
        int[] enabledRows = _enabledRowTypes;
        enabledRows = filterBloodPressure(enabledRows);

        Map<Integer, String> pageTokenMap = GoogleFitPageToken.getPageTokenPairs(_linkId, enabledRows);

        // Fetch the data by request type
        Set<String> alreadyFetchedRequestContents = new HashSet<>();
        for (int rowType : enabledRows) {
            String pageToken = pageTokenMap.get(rowType);
            FlowsheetDataType dataType = FlowsheetDataType.toDataType(rowType);
            String requestContent = dataType.getGoogleFitRestRequestContent();
            if (alreadyFetchedRequestContents.contains(requestContent)) {
                continue;
            }
            alreadyFetchedRequestContents.add(requestContent);
            readings.addAll(fetchGoogleFitData(oldestDate, curTime, rowType, pageToken));
        }

        // Save to shared preference the current time in milliseconds
        setLastSyncTime(_linkId, Calendar.getInstance(LocaleUtil.getFormatterLocale()).getTimeInMillis());
        return readings;
    }

    @Override
    protected void onPostExecute(List<FlowsheetReading> readings) {
        if (readings != null && !readings.isEmpty()) {
            _listener.onDataFetched(readings, _pageTokenMap);
        } else {
            _listener.onNoData();
        }
    }

    /**
     * When blood pressure needs to be uploaded, only diastolic or systolic is kept, not both.
     * This prevents the data from being uploaded twice.
     * @param _enabledRowTypes - All enabled row types
     * @return - Row types that have diastolic or systolic not both. If blood pressure is not included, the same
     * row types are returned.
     */
    private int[] filterBloodPressure(int[] _enabledRowTypes) {
        // Duplicates collapse here, and the result follows HashSet order, not the input order.
        // When both systolic and diastolic are enabled, only systolic remains, and each systolic
        // point also yields a diastolic reading.
        Set<Integer> rowTypes = new HashSet<>();
        for (int rowType : _enabledRowTypes) {
            rowTypes.add(rowType);
        }

        if (rowTypes.contains(FlowsheetDataType.SYSTOLIC.getValue()) && !rowTypes.contains(FlowsheetDataType.DIASTOLIC.getValue())) {
            rowTypes.remove(FlowsheetDataType.SYSTOLIC.getValue());
        } else {
            rowTypes.remove(FlowsheetDataType.DIASTOLIC.getValue());
        }
        int[] result = new int[rowTypes.size()];
        int i = 0;
        for(Integer rowType : rowTypes) {
            result[i++] = rowType;
        }

        return result;
    }

    /**
     * Gets the access token, either by retrieving the previously refreshed access token, or by refreshing it. If it was
     * refreshed, the new access token is saved.
     * @return The access token
     */
    private String retrieveAccessToken() {
        String accessToken = "";
        String accessTokenStr = ThisDevice.readGoogleFitAccessToken(_linkId);
        if (!StringUtils.isNullOrWhiteSpace(accessTokenStr)) {
            // Stored form is token&&&expiry, with the expiry in epoch milliseconds. Any other
            // shape, or a non-numeric expiry, falls through to a refresh.
            String[] accessTokenArr = accessTokenStr.split("&&&");
            if (accessTokenArr.length == 2) {
                try {
                    long expiresIn = Long.parseLong(accessTokenArr[1]);
                    // The token is reused up to and including its expiry millisecond.
                    if (expiresIn >= Calendar.getInstance().getTimeInMillis()) {
                        accessToken = accessTokenArr[0];
                    }
                } catch (NumberFormatException ex) {
                    // No action in case the input string is not a number.
                }
            }
        }
        if (StringUtils.isNullOrWhiteSpace(accessToken)) {
            GoogleFitTokens googleFitTokens = GoogleFitDataFetcher.fetchAccessToken(_clientId, _clientSecret, _refreshToken);
            accessToken = googleFitTokens.getAccessToken();
            long expiresIn = googleFitTokens.getAccessTokenExpireIn();
            // Only a non-blank token with a positive lifetime is stored, but the fetched token is
            // returned either way.
            if (!StringUtils.isNullOrWhiteSpace(accessToken) && expiresIn > 0) {
                GoogleFitService.writeGoogleFitAccessToken(_context, _linkId, accessToken, expiresIn);
            }
        }
        return accessToken;
    }

    /**
     * endTimeNanos holds epoch milliseconds here, as passed to setTimeInMillis by the caller's
     * conversion.
     */
    private FlowsheetReading newFlowsheetReading(int rowType, long endTimeNanos, String originSourceId, boolean daily) {
        FlowsheetReading reading = new FlowsheetReading();
        reading.setExternalSource(FlowsheetReadingExternalSource.GOOGLE_FIT);
        reading.setDataType(rowType);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTimeNanos);
        // Daily readings are set to midnight so that points from the same day share a start.
        // Seconds are zeroed for every reading.
        if (daily) {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        }
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        reading.setInstantTaken(calendar.getTime());
        reading.setRowValueType(FlowsheetRowValueType.NUMERIC);
        // A daily total merges points from several sources, so only non-daily readings keep an
        // origin.
        if (!daily && !StringUtils.isNullOrWhiteSpace(originSourceId)) {
            reading.setOriginDataSourceId(StringUtil.trimmedString(originSourceId));
        }
        return reading;
    }

    /**
     * Retrieves the readings from Google Fit for the row type
     * @param oldestDate The oldest possible date from the maximum sync days
     * @param curTime The current date
     * @param rowType The row type to fetch data for
     * @param pageToken The page token to fetch with. If it is blank, the initial page token is recorded for the row type
     * @return The fetched readings
     */
    private List<FlowsheetReading> fetchGoogleFitData(Date oldestDate, Date curTime, int rowType, String pageToken) {
        List<FlowsheetReading> readingsToBeSave = new ArrayList<>();
        FlowsheetDataType dataType = FlowsheetDataType.toDataType(rowType);
        // Row types with no Google Fit value type return before any token work or network call.
        if (dataType.getGoogleFitValueType() == null) {
            return readingsToBeSave;
        }

        String accessToken = retrieveAccessToken();
        // No access token could be retrieved. Cancel the scheduled syncing and notify the user.
        if (StringUtils.isNullOrWhiteSpace(accessToken)) {
            postAuthFailNotification();
            return readingsToBeSave;
        }

        // A blank token means no stored token for this row, so the initial token is recorded for
        // the next run. The full-day refetch also passes a blank token and lands here.
        if (StringUtils.isNullOrWhiteSpace(pageToken)) {
            _pageTokenMap.put(rowType, GoogleFitPageToken.getInitPageToken());
        }

        String response = "";
        String authFailKey = _linkId + rowType + "RandomFail"; // Only a second auth failure in a row notifies the user.
        try {
            response = GoogleFitDataFetcher.fetchGoogleFitData(accessToken, oldestDate, curTime, rowType, pageToken);
        } catch (GoogleAuthException ex) {
            // The first auth failure only sets the flag. A second failure in a row clears it,
            // cancels scheduled syncing and notifies the user.
            if (Storage.getApplicationBoolean(authFailKey, false)) {
                Storage.setApplicationBoolean(authFailKey, false);
                postAuthFailNotification();
            } else {
                Storage.setApplicationBoolean(authFailKey, true);
            }
        } catch (Exception e) {
            // Anything else that would prevent fetching the data.
        }
        // Any failed fetch arrives here with an empty response. It returns nothing and leaves the
        // last reading time unchanged.
        if (StringUtils.isNullOrWhiteSpace(response)) {
            return readingsToBeSave;
        }

        // If the above didn't throw exception, the auth token is valid.
        Storage.setApplicationBoolean(authFailKey, false);

        boolean isDistanceReading = dataType == FlowsheetDataType.DISTANCE_WALKING_RUNNING;
        boolean isStepsReading = dataType == FlowsheetDataType.STEP_COUNT;
        boolean isBloodPressureReading = dataType == FlowsheetDataType.SYSTOLIC;
        // Starts from the stored value, so points older than it do not lower the saved time.
        long latestEndTimeNanos = getLastReadingTime(_linkId, rowType);
        long dailyEarliestEndTime = Long.MAX_VALUE;
        long dailyLatestEndTime = 0;
        try {
            JSONObject responseObj = new JSONObject(response);
            String nextPageToken = responseObj.has("nextPageToken") ? responseObj.getString("nextPageToken") : "";

            if (!StringUtils.isNullOrWhiteSpace(nextPageToken)) {
                // The API returns the token of the next query.
                _pageTokenMap.put(rowType, nextPageToken);
            }

            JSONArray pointArray;
            int dataArrayLength;
            // A response with neither array yields no readings and leaves the last reading time
            // unchanged.
            if (responseObj.has("point")) {
                pointArray = responseObj.getJSONArray("point");
                dataArrayLength = pointArray.length();
            } else if (responseObj.has("insertedDataPoint")) {
                pointArray = responseObj.getJSONArray("insertedDataPoint");
                dataArrayLength = pointArray.length();
            } else {
                return readingsToBeSave;
            }

            // Save the previous record value for steps to add up daily total.
            FlowsheetReading previousRecord = null;
            // Same-day merging compares only with the previous record. It relies on points
            // arriving in time order, so a day interrupted by another day's point yields two
            // readings.
            for (int i = 0; i < dataArrayLength; i++) {
                JSONObject dataObject = pointArray.getJSONObject(i);
                // Convert nanoseconds to milliseconds by dropping the last six digits.
                String endTimeNanosStr = dataObject.getString("endTimeNanos");
                if (endTimeNanosStr.length() <= 6) {
                    continue;
                }
                // Example: "1000000000000000000" becomes 1000000000000. Strings of six digits or
                // fewer are under one millisecond and were skipped above.
                long endTimeNanos = Long.parseLong(endTimeNanosStr.substring(0, endTimeNanosStr.length() - 6));
                // Points before the lookback window are skipped and do not advance the latest
                // time.
                if (endTimeNanos < oldestDate.getTime()) {
                    continue;
                }
                latestEndTimeNanos = Math.max(latestEndTimeNanos, endTimeNanos);

                // With a page token, distance and step count data only mark the days to be refetched in full,
                // so that they can be totaled per day.
                if ((isDistanceReading || isStepsReading) && !StringUtils.isNullOrWhiteSpace(pageToken)) {
                    // These bounds drive one refetch of whole days below. That refetch passes a
                    // blank token, so it never takes this branch and cannot recurse further.
                    dailyEarliestEndTime = Math.min(dailyEarliestEndTime, endTimeNanos);
                    dailyLatestEndTime = Math.max(dailyLatestEndTime, endTimeNanos);
                    continue;
                }

                JSONArray valueArray = dataObject.getJSONArray("value");
                boolean isValueValid = valueArray.length() > 0;
                if (!isValueValid) {
                    continue;
                }
                JSONObject valueObject = valueArray.getJSONObject(0);
                String dataSourceId = dataObject.getString("originDataSourceId");
                boolean isDaily = isDistanceReading || isStepsReading;
                FlowsheetReading reading = newFlowsheetReading(rowType, endTimeNanos, dataSourceId, isDaily);
                // Set reading's value as per its corresponding value type.
                if (dataType.getGoogleFitValueType() == GoogleFitValueType.INTEGER_VALUE) {
                    int value = valueObject.getInt(GoogleFitValueType.INTEGER_VALUE.getValueTypeString());
                    value = (int) dataType.googleFitToCache(value, _unitMap.get(dataType.getValue()));
                    reading.setNumericValue(value);
                    // Add same-day steps to the previous value for the daily total.
                    if (isStepsReading && previousRecord != null && isSameDay(previousRecord, reading)) {
                        previousRecord.setNumericValue(previousRecord.getNumericValue() + reading.getNumericValue());
                        // reading now refers to the merged record, which is already in the list,
                        // so it is not added a second time.
                        reading = previousRecord;
                    } else {
                        previousRecord = reading;
                        readingsToBeSave.add(reading);
                    }
                } else if (dataType.getGoogleFitValueType() == GoogleFitValueType.FLOAT_POINT_VALUE) {
                    double value = valueObject.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                    String unit = _unitMap.get(dataType.getValue());
                    value = dataType.googleFitToCache(value, unit);
                    reading.setNumericValue(value);
                    // Add same-day distance to the previous value for the daily total.
                    if (isDistanceReading && previousRecord != null && isSameDay(previousRecord, reading)) {
                        previousRecord.setNumericValue(previousRecord.getNumericValue() + reading.getNumericValue());
                    } else  {
                        previousRecord = reading;
                        readingsToBeSave.add(reading);
                    }

                    // For blood pressure, the record would contain both systolic and diastolic
                    if (isBloodPressureReading) {
                        // Blood pressure points must carry a second value for diastolic. A missing
                        // value throws JSONException and ends parsing.
                        valueObject = valueArray.getJSONObject(1);
                        value = valueObject.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString());
                        value = FlowsheetDataType.DIASTOLIC.googleFitToCache(value, unit);
                        // Diastolic is never daily and takes the same time and origin as its
                        // systolic value.
                        reading = newFlowsheetReading(FlowsheetDataType.DIASTOLIC.getValue(), endTimeNanos, dataSourceId, false);
                        reading.setNumericValue(value);
                        readingsToBeSave.add(reading);
                    }
                }
            }
        } catch (JSONException jsonEx) {
            // Readings parsed before the error are returned. No full-day refetch runs, and the
            // last reading time is not saved.
            return readingsToBeSave;
        }

        // Refetch the full days covered by the distance or step count data
        if ((isDistanceReading || isStepsReading) && dailyLatestEndTime > 0) {
            readingsToBeSave.addAll(fetchGoogleFitData(DateUtil.getBeginningOfDay(new Date(dailyEarliestEndTime)),
                    DateUtil.getEndOfDay(new Date(dailyLatestEndTime)), rowType, ""));
        }
        // Save the latest time for uploaded data and next fetching anchor.
        setLastReadingTime(_linkId, rowType, latestEndTimeNanos);
        return readingsToBeSave;
    }

    private boolean isSameDay(FlowsheetReading earlierRecord, FlowsheetReading laterRecord) {
        return DateUtil.isSameDay(earlierRecord.getInstantTaken(), laterRecord.getInstantTaken());
    }

    private void postAuthFailNotification() {
        // Scheduled syncing is cancelled along with posting the notification.
        GoogleFitJobScheduler scheduler = new GoogleFitJobScheduler(_context);
        scheduler.cancelJobScheduler();
        NotificationUtil.postGoogleFitAuthFailureNotification(_context);
    }

    /**
     * Retrieves the time of the latest reading fetched for a user's specific row type
     * @param linkId The link ID of the user's account
     * @param rowType The row type that was fetched data for
     * @return The latest reading time
     */
    static long getLastReadingTime(String linkId, int rowType) {
        // Returns 0 when nothing has been stored for this link and row type.
        return Storage.getApplicationLong(getLastReadingTimeKey(linkId, rowType), 0);
    }

    /**
     * Sets the time of the latest reading fetched for a user's specific row type
     * @param linkId The link ID of the user's account
     * @param rowType The row type that was fetched data for
     * @param timeMillis The latest reading time
     */
    private void setLastReadingTime(String linkId, int rowType, long timeMillis) {
        Storage.setApplicationLong(getLastReadingTimeKey(linkId, rowType), timeMillis);
    }

    /**
     * Gets the shared preference key used to save the time of the user's latest fetched reading.
     * @param linkId The link ID of the user's Google Fit account
     * @param rowType The row type that was fetched data for
     * @return The user's specific shared preference key for the latest reading time
     */
    private static String getLastReadingTimeKey(String linkId, int rowType) {
        // Example: link "abc" with row type 5 gives the key "Last Readingabc5".
        return "Last Reading" + linkId + rowType;
    }

    /**
     * Retrieves the time that the Google Fit service last fetched data from Google Fit
     * @param linkId The link ID of the user's account
     * @return The last sync time
     */
    static long getLastSyncTime(String linkId) {
        return Storage.getApplicationLong(getLastSyncTimeKey(linkId), 0);
    }

    /**
     * Sets the time that the Google Fit service last fetched data from Google Fit
     * @param linkId The link ID of the user's account
     * @param timeMillis The last sync time
     */
    private void setLastSyncTime(String linkId, long timeMillis) {
        Storage.setApplicationLong(getLastSyncTimeKey(linkId), timeMillis);
    }

    /**
     * Gets the shared preference key used to save when the user's Google Fit service last synced.
     * @param linkId The link ID of the user's Google Fit account
     * @return The user's specific shared preference key for when the service last synced
     */
    private static String getLastSyncTimeKey(String linkId) {
        // Example: link "abc" gives the key "Last Syncabc".
        return "Last Sync" + linkId;
    }
}
