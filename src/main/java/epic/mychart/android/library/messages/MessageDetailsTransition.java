package epic.mychart.android.library.messages;

import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.util.AttributeSet;

/**
 * A TransitionSet class containing the transitions used when going from the messages list view to the messages details view.
 */
public class MessageDetailsTransition extends TransitionSet {

    public MessageDetailsTransition() {
        init();
    }

    public MessageDetailsTransition(Context context, AttributeSet attribute) {
        super(context, attribute);
        init();
    }

    private void init() {
        // Run the transitions together
        setOrdering(ORDERING_TOGETHER);

        // Add a change bounds transition
        ChangeBounds changeBoundsTransition = new ChangeBounds();
        // Add a change transform transition
        ChangeTransform changeTransformTransition = new ChangeTransform();

        addTransition(changeBoundsTransition)
                .addTransition(changeTransformTransition);
        // Set on the whole set, so both child transitions run for 150 ms.
        setDuration(150);
    }
}
