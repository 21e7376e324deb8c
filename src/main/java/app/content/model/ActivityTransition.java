/*
 * Each constant holds four animation resource ids in the order enter, fade-out, fade-in, exit;
 * both constants share the same fade pair and differ only in their enter and exit animations.
 */
package app.content.model;

import com.skt.prod.cloud.R;

public enum ActivityTransition {

    BOTTOM_IN_OUT(R.anim.activity_bottom_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_bottom_out),
    RIGHT_IN_OUT(R.anim.activity_right_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_right_out);

    public final int inAnim, fadeOutAnim, fadeInAnim, outAnim;

    ActivityTransition(int inAnim, int fadeOutAnim, int fadeInAnim, int outAnim) {
        this.inAnim = inAnim;
        this.fadeOutAnim = fadeOutAnim;
        this.fadeInAnim = fadeInAnim;
        this.outAnim = outAnim;
    }
}
