/*
 * Person image in the home page header that shrinks from the large header image size to the small
 * one as the header collapses, resizing itself by rewriting its own layout params.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.homepage.HomePageDimensions;
import com.brivitra.patientengagement.homepage.menu.ICollapsible;

public class CollapsiblePersonImageView extends PersonImageView implements ICollapsible {
    public CollapsiblePersonImageView(@NonNull Context context) {
        super(context);
    }

    public CollapsiblePersonImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsiblePersonImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the person at the large size, the same size that collapse(0) produces.
     */
    public void setPerson(IPEPerson person) {
        setPerson(person, HomePageDimensions.headerPatientImageLarge(getContext()));
    }

    @Override
    public void collapse(float collapseAmount) {
        // Linear interpolation between the two sizes: with large 120 px, small 40 px and
        // collapseAmount 0.25, the size is 120 - (int)(80 * 0.25) = 100. Amounts outside 0..1 are
        // not clamped.
        int newSize = HomePageDimensions.headerPatientImageLarge(getContext()) -
                (int)((HomePageDimensions.headerPatientImageLarge(getContext()) - HomePageDimensions.headerPatientImageSmall(getContext())) * collapseAmount);
        // Layout params exist only once the view has a parent, so collapse must not be called
        // before the view is attached.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = newSize;
        params.height = newSize;
        setLayoutParams(params);
    }
}
