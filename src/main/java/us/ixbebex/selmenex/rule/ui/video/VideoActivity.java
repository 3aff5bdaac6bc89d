package us.ixbebex.selmenex.rule.ui.video;

/**
 * The plain recording (and the test recording): records as soon as the preview is shown.
 */
public class VideoActivity extends VideoAbstract {
}
