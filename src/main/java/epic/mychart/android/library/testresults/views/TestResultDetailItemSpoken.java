/*
 * Inflates a fixed layout into this RelativeLayout and fills it from a TestComment: the comment
 * text goes in the body, a footer built from the viewed date, and a provider image. Both
 * constructors run commonInit, which caches the three child views. populate dereferences those
 * cached views, so it relies on that setup having run first.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.testresults.TestComment;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * View for spoken comment result item
 */
public class TestResultDetailItemSpoken extends RelativeLayout {
    private TextView _body;
    private TextView _footer;
    private ProviderImageView _providerImage;

    public TestResultDetailItemSpoken(Context context) {
        super(context);
        commonInit(context);
    }

    public TestResultDetailItemSpoken(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    /**
     * Sets up basic views
     *
     * @param context used to inflate views
     */
    private void commonInit(Context context) {
        // Passing this as the root attaches the inflated children to this layout, so findViewById
        // on the returned view finds them.
        View view = inflate(context, getItemLayoutId(), this);
        _body = view.findViewById(R.id.wp_testdetail_body);
        _footer = view.findViewById(R.id.wp_testdetail_footer);
        _providerImage = view.findViewById(R.id.wp_testdetail_provider_image);
    }

    /**
     * Populates views with information from detail comment object
     *
     * @param comment test comment object to populate
     */
    public void populate(TestComment comment) {
        _body.setText(comment.getText());
        // Starts empty, so a comment with no viewed date reaches the branch below that hides the
        // footer.
        String footer = "";
        if (comment.getViewedDate() != null) {
            String date = DateUtil.dateToString(getContext(), comment.getViewedDate());
            // The same viewed date is formatted twice, once with the default format for the date
            // and once with the TIME type. Both results fill the comment-viewed string resource.
            String time = DateUtil.dateToString(getContext(), comment.getViewedDate(), DateUtil.DateFormatType.TIME);
            footer = StringUtil.getBidiStringFromResources(getContext(), R.string.wp_testdetail_commmentviewed, date, time);
        }
        // Hides the footer when it is blank, whether there was no viewed date or the formatted
        // string came out blank.
        if (!StringUtils.isNullOrWhiteSpace(footer)) {
            _footer.setText(footer);
        } else {
            _footer.setVisibility(View.GONE);
        }
        // The image view gets the whole comment as well as the provider name.
        _providerImage.setProviderImage(comment, comment.getProviderName());
    }

    /**
     * Resource Id for item to be used in row
     *
     * @return LayoutId
     */
    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_spoken_text;
    }
}
