/*
 * A feed entry that pairs a person with a feed count, shown with the wp_hmp_feed_person layout and
 * with the side bar turned off. Unlike the other items here, it has no SerializedName fields and
 * offers a constructor that takes its values directly.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;

public class PersonFeedItem extends FeedItem{

    IPEPerson _person;
    int _feedTotal;

    public PersonFeedItem() {}

    public PersonFeedItem(IPEPerson person, int feedTotal) {
        _person = person;
        _feedTotal = feedTotal;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }

    @Override
    public int getViewHolderLayoutId() {
      return R.layout.wp_hmp_feed_person;
    }

    public IPEPerson getPerson() {
        return _person;
    }

    public int getFeedTotal() {
        return _feedTotal;
    }

    /**
     * The count can be changed after construction, so it may no longer equal the value passed in.
     */
    public void setFeedTotal(int feedTotal) {
        _feedTotal = feedTotal;
    }
}
