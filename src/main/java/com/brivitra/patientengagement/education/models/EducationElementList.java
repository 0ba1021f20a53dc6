package com.brivitra.patientengagement.education.models;

import android.content.Context;

import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.EducationElementTypeEnum;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

//
// EducationElementList
//
// Represents the root object of the JSON that describes the entire Education book.

public class EducationElementList {
    @SerializedName("ChildEducationElements")
    private List<EducationElement> _childEducationElements;

    /**
     * Both lists are built on first request and cached. Later changes to the element tree are not
     * reflected in them.
     */
    private List<EducationElement> _pagesList;
    private List<EducationElement> _chaptersList;

    public List<EducationElement> getEducationElements() {
        return _childEducationElements;
    }

    /// Get all the education elements from the book that are pages.
    public List<EducationElement> getAllPages(){
        if (_pagesList == null){
            _pagesList = new ArrayList<>();
            // get the list of pages under the topics
            if (this.getEducationElements() != null) {
                // Pages within topics are added first, then the points that are not within a topic,
                // so that those end up at the bottom of the list.
                List<EducationElement> pointList = new ArrayList<>();
                for (EducationElement element : this.getEducationElements()) {
                    switch (element.getElementType()) {
                        case Point:
                            pointList.add(element);
                            break;
                        case Topic:
                            if (element.getChildEducationElements() != null) {
                                for (EducationElement pageElement: element.getChildEducationElements()) {
                                    if (pageElement.getElementType() == EducationElementTypeEnum.Point){
                                        _pagesList.add(pageElement);
                                    }
                                }
                            }
                            break;
                    }
                }
                // Loose top-level points go after all topic pages, so they end up last.
                _pagesList.addAll(pointList);
            }
        }

        return _pagesList;
    }

    /// Get the list of chapters from the the list of all the education elements.
    public List<EducationElement> getAllChapters(Context context){
        // Because the result is cached, the context from the first call fixes the header text.
        // Contexts passed in later calls are ignored.
        if (_chaptersList == null){
            _chaptersList = new ArrayList<>();
            // Without a context, the group for loose points gets an empty header.
            String otherTopicSectionHeaderText = context != null ? context.getString(R.string.wp_education_chapter_section_header_other_topics) : "";

            EducationElement otherTopicTitle = new EducationElement(otherTopicSectionHeaderText);
            if (this.getEducationElements() != null) {
                for (EducationElement element : this.getEducationElements()) {
                    switch (element.getElementType()) {
                        case Point:
                            otherTopicTitle.addChild(element);
                            break;
                        case Topic:
                            // Topics with no children are left out of the chapter list.
                            if (element.hasChildren()){
                                _chaptersList.add(element);
                            }
                            break;
                    }
                }

                // The synthetic group is appended last, and only if it received at least one loose
                // point.
                if (otherTopicTitle.hasChildren()) {
                    _chaptersList.add(otherTopicTitle);
                }
            }
        }
        return _chaptersList;
    }

    /**
     * True once any page has a status other than Unread. A book with no pages gives false.
     */
    public boolean hasBeenViewed(){
        for (EducationElement page: this.getAllPages()) {
            if(page.getLastStatus() != EducationStatusEnum.Unread){
                return true;
            }
        }
        return false;
    }
}
