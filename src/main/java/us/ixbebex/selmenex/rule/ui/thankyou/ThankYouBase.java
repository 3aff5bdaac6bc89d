/*
 * Thank-you fragment whose share and OK buttons each finish the host activity; the share buttons
 * then start Twitter or Facebook sharing. newInstance stores the alternate-text flag in a static
 * Instance, not in the arguments. So the most recent newInstance call sets the text for every
 * ThankYouBase view created after it.
 */
package us.ixbebex.selmenex.rule.ui.thankyou;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.shared.util.PackageUtil;

public class ThankYouBase extends Fragment {
    /**
     * Static and shared by all instances. It is null until newInstance runs, and onCreateView
     * dereferences it.
     */
    private static Instance instance;

    private static class Instance {
        private final boolean isOtherReport;

        public Instance(boolean isOtherReport) {
            this.isOtherReport = isOtherReport;
        }
    }

    public static ThankYouBase newInstance(boolean isOtherReport) {
        ThankYouBase fragment = new ThankYouBase();
        // The bundle stays empty; the flag lives only in the static field.
        Bundle args = new Bundle();
        instance = new Instance(isOtherReport);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Finishes the host activity; the view argument is not used.
     */
    public void clickHandler(View view) {
        // how to finish an activity from a fragment
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.thank_you, container, false);

        View surveyShareButton = parent.findViewById(R.id.button_share_twitter);
        // The null checks let a layout leave out any of the three buttons.
        if (surveyShareButton != null)
            surveyShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finish only schedules the activity's end, so the share call on the next line
                    // still runs using the button's context.
                    clickHandler(view);
                    PackageUtil.shareTwitter(view.getContext(), R.string.share_text, R.string.share_url);
                }
            });

        surveyShareButton = parent.findViewById(R.id.button_share_fb);
        if (surveyShareButton != null)
            surveyShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler(view);
                    PackageUtil.shareFacebook(view.getContext());
                }
            });

        View okButton = parent.findViewById(R.id.button_ok);
        if (okButton != null)
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
                
            });
        
        // When the flag is set, the layout must contain survey_thankyou_text, whose text becomes
        // the other-report message.
        if (instance.isOtherReport) 
            ((TextView) parent.findViewById(R.id.survey_thankyou_text)).setText(R.string.survey_thank_you_other);

        return parent;
    }
}
