package epic.mychart.android.library.googlefit;

import epic.mychart.android.library.utilities.Storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores, per linked account and row type, the page token from which the next Google Fit fetch
 * asks for changed data points.
 */
final class GoogleFitPageToken {

    private GoogleFitPageToken() {
    }

    /**
     * The token recorded for a row fetched without one: the current time in nanoseconds, so the next
     * fetch asks for the changes since this one.
     */
    static String getInitPageToken() {
        return System.currentTimeMillis() + "000000";
    }

    /**
     * The stored token of each given row type; rows without one map to "".
     */
    static Map<Integer, String> getPageTokenPairs(String linkId, int[] rowTypes) {
        Map<Integer, String> pageTokens = new HashMap<>();
        if (rowTypes == null) {
            return pageTokens;
        }
        for (int rowType : rowTypes) {
            pageTokens.put(rowType, Storage.getApplicationString(getPageTokenKey(linkId, rowType), ""));
        }
        return pageTokens;
    }

    static void setPageToken(String linkId, int rowType, String pageToken) {
        if (pageToken == null) {
            Storage.removeApplicationSetting(getPageTokenKey(linkId, rowType));
        } else {
            Storage.setApplicationString(getPageTokenKey(linkId, rowType), pageToken);
        }
    }

    private static String getPageTokenKey(String linkId, int rowType) {
        return "Page Token" + linkId + rowType;
    }
}
