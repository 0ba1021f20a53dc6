/*
 * Gson-deserialized group of feed items belonging to one account, with an optional explore-more
 * item and a zero-state icon key. getPersonForAccountId maps the account id back to a person in
 * the session.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a subject representing an user account with a list of feed items.
 */

public class Subject
{
    @SerializedName("AccountID")
    private String _accountId;

    @SerializedName("FeedItems")
    private List<FeedItem> _feedItems;

    @SerializedName("ExploreMoreGroupItem")
    private ExploreMoreGroupItem _exploreMoreItem;

    @SerializedName("ZeroStateIconKey")
    private String _zeroStateIconKey;

    /**
     * The no-argument constructor lets Gson create instances before filling the fields from JSON.
     */
    public Subject(){}

    public Subject(String accountId, List<FeedItem> feedItems)
    {
        _accountId = accountId;
        _feedItems = feedItems;
    }

    public String getAccountId()
    {
        return _accountId;
    }

    public ExploreMoreGroupItem getExploreMoreItem()
    {
        return _exploreMoreItem;
    }

    public List<FeedItem> getFeedItems()
    {
        return _feedItems;
    }

    /**
     * Returns null for a null context. A null account id means the signed-in user, so that user is
     * returned. Otherwise it returns the first person whose identifier matches case-insensitively,
     * so "abc" finds "ABC". It returns null when there is no person list or no match.
     */
    public IPEPerson getPersonForAccountId(UserContext usrContext)
    {
        IPEPerson matchingPerson = null;
        if(usrContext == null)
        {
            return null;
        }
        if (_accountId == null)
        {
            return usrContext.getUser();
        }
        if (usrContext.getPersonList() != null)
        {
            for (IPEPerson p : usrContext.getPersonList())
            {
                if (p.getIdentifier().equalsIgnoreCase(_accountId))
                {
                    matchingPerson = p;
                    break;
                }
            }
        }
        return matchingPerson;
    }

    public String getZeroStateIconKey()
    {
        return _zeroStateIconKey;
    }
}
