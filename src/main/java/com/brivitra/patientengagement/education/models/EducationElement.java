/*
 * Models one node of an education book tree that Gson reads from JSON: ids, a display name,
 * optional child nodes and a list of status entries. The node's type comes from
 * EducationElementTypeEnum.fromElement, and the status methods branch on it. getLastStatus takes
 * the last status entry, or falls back on the title flag when there are none. getIsComplete
 * recurses through children, and getPercentComplete divides completed direct Point children by all
 * direct Point children. The display-name constructor and addChild let EducationElementList build
 * a synthetic group for loose points.
 */
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationElementTypeEnum;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

//
// EducationElement
//
// An object that represents the contents of any element of an Education book.
// This may be a chapter/topic, or the page of a topic
//

public class EducationElement {
    @SerializedName("ElementId")
    private String elementId = "";

    @SerializedName("EncryptedElementId")
    private String encryptedElementId = "";

    @SerializedName("DisplayName")
    private String displayName = "";

    /**
     * Stays null until the JSON supplies children or addChild creates the list, so callers check
     * for null before iterating.
     */
    @SerializedName("ChildEducationElements")
    private List<EducationElement> childEducationElements;

    @SerializedName("IsTitleComplete")
    // Note: these come from the 'title' JSON entry, populated when this is a title
    private boolean isTitleComplete;

    @SerializedName("ElementKey")
    private String elementKey;

    /**
     * The last entry is treated as the element's current status.
     */
    @SerializedName("StatusList")
    private List<EducationStatus> statusList = new ArrayList<>();

    // Creates an element with only a display name, used to group loose points
    EducationElement( String displayName )
    {
        this.displayName = displayName;
    }

    /**
     * Gson can build the object through this no-argument constructor, so the field initializers
     * apply whenever the JSON omits a field.
     */
    EducationElement() {}

    public String getElementId() {
        return elementId;
    }

    public String getEncryptedElementId() {
        return encryptedElementId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<EducationElement> getChildEducationElements() {
        return childEducationElements;
    }

    public String getElementKey() {
        return elementKey;
    }

    public List<EducationStatus> getStatusList() { return statusList; }

    public EducationElementTypeEnum getElementType()
    {
        return EducationElementTypeEnum.fromElement(this);
    }

    public EducationStatusEnum getLastStatus(){

        // With no entries, only a completed Title counts as Done, and every other element counts
        // as Unread.
        if (this.statusList.size() == 0){

            if(this.getElementType() == EducationElementTypeEnum.Title
                    && this.isTitleComplete){

                return EducationStatusEnum.Done;

            }else{

                return EducationStatusEnum.Unread;
            }

        }

        return this.statusList.get(this.statusList.size() - 1).getStatus();
    }

    /**
     * Creates the child list on first use, so a grouping node built by the display-name
     * constructor can collect children.
     */
    void addChild( EducationElement childElement )
    {
        if( childEducationElements == null ){
            childEducationElements = new ArrayList<>();
        }

        childEducationElements.add( childElement );
    }

    boolean hasChildren(){
        return childEducationElements != null
                && childEducationElements.size() > 0;
    }


    // These functions count the child points and how many of them are Done.
    public float getPercentComplete()
    {
        // Example: 4 direct Point children with 3 Done gives 3 / 4.0 = 0.75. The result is a
        // fraction from 0 to 1, not a percentage, and a node with no Point children returns 0
        // rather than dividing by zero.
        int points = getTotalNumberOfPoints();
        if( points == 0 ){
            return 0.0f;
        }

        return getNumberOfCompletedPoints() / (float) points;
    }

    /**
     * Counts only direct children of type Point, so points nested deeper or children of other
     * types are ignored.
     */
    private int getTotalNumberOfPoints()
    {
        int total = 0;

        if (this.childEducationElements == null
                || this.childEducationElements.size() == 0 )
        {
            return 0;
        }

        for (EducationElement element : this.childEducationElements)
        {
            if( element.getElementType() == EducationElementTypeEnum.Point )
            {
                total++;
            }
        }

        return total;
    }

    private int getNumberOfCompletedPoints()
    {
        int total = 0;

        if (this.childEducationElements == null
                || this.childEducationElements.size() == 0 )
        {
            return 0;
        }

        for (EducationElement element : this.childEducationElements)
        {
            if( element.getElementType() == EducationElementTypeEnum.Point
                    && element.getIsComplete())
            {
                total++;
            }
        }

        return total;
    }


    /**
     * Title reads the flag from the JSON, Point reads its last status, and any other type is
     * complete only when every child is complete.
     */
    private boolean getIsComplete()
    {
        switch( getElementType() )
        {
            case Title:
            {
                return isTitleComplete;
            }

            case Point:
            {
                return getLastStatus() == EducationStatusEnum.Done;
            }

            default:
            {
                // A node with no children is judged by its own last status, which also ends the
                // recursion.
                if( childEducationElements == null
                        || childEducationElements.size() == 0 )
                {
                    return getLastStatus() == EducationStatusEnum.Done;
                }

                for( EducationElement child : childEducationElements )
                {
                    if( !child.getIsComplete() )
                    {
                        return false;
                    }
                }

                return true;
            }
        }
    }
}
