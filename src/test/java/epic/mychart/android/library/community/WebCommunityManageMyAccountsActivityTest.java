package epic.mychart.android.library.community;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import epic.mychart.android.library.FeatureTestCase;

public class WebCommunityManageMyAccountsActivityTest extends FeatureTestCase {

    @Test
    public void linkedAccountsPageOpensWithALoginToken() {
        startAppAndLogin();
        String url = loadedPage(open(WebCommunityManageMyAccountsActivity.makeIntent(app())));
        assertTrue(url, url.contains("mode=communitymanage") && url.contains("token="));
        assertTrue(fetch(url).contains("Jamie Rivera - communitymanage"));
    }
}
