/*
 * Binds each Provider to a single-choice list row that shows the provider's name, marked as
 * primary care where applicable, plus an optional photo. getHolder gathers a row's image and text
 * views, and setViewFromHolder fills them from the Provider at that position.
 */
package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.ListItemAdapter;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.images.ImageService;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.List;

/**
 * An adapter for managing a list of providers a patient could see.
 */
public class SchedulingProviderAdapter extends ListItemAdapter<Provider> {

	public SchedulingProviderAdapter(Context context, List<Provider> list) {
		super(context, R.layout.wp_single_choice_list_provider_item, list);
	}

	@Override
	protected Object getHolder(View row) {
		// A holder already stored as the row's tag is reused. Otherwise a new one is built by
		// looking up the image view and the checked text view in the row.
		SchedulingProviderViewHolder holder = (SchedulingProviderViewHolder) row.getTag();
		if (holder == null) {
			holder = new SchedulingProviderViewHolder();
			holder._providerImageView = (ProviderImageView) row.findViewById(R.id.wp_provider_image);
			holder._checkedTextView = (CheckedTextView) row.findViewById(R.id.wp_checked_textview);
		}

		return holder;
	}

	@Override
	protected void setViewFromHolder(int position, Provider o, Object holder, Context context) {
		SchedulingProviderViewHolder viewHolder = (SchedulingProviderViewHolder) holder;
		String providerName = o.getName();
		// For a primary care provider, the displayed name is formatted through a string template
		// together with the custom PCP indicator string. The photo below still receives the plain
		// name.
		if (o.isPcp()) {
			String pcpString = CustomStrings.get(getContext(), CustomStrings.StringType.PCPIndicator);
			providerName = context.getString(R.string.wp_compose_templatepcp, providerName, pcpString);
		}

		viewHolder._checkedTextView.setText(providerName);

		// Visibility is set in both branches so a reused row always reflects the current photo
		// setting, whichever provider it showed before.
		if (ImageService.isProviderPhotosEnabled()) {
			viewHolder._providerImageView.setVisibility(View.VISIBLE);
			viewHolder._providerImageView.setProviderImage(o, o.getName());
		} else {
			viewHolder._providerImageView.setVisibility(View.GONE);
		}
	}

	private class SchedulingProviderViewHolder {
		public ProviderImageView _providerImageView;
		public CheckedTextView _checkedTextView;
	}
}
