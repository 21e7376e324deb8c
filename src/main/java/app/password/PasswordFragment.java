/*
 * Builds a numeric password screen and gives feedback when an entry is rejected. onCreateView
 * inflates the layout, themes the keypad with getKeyTheme, links the keypad to the length
 * indicator and gives the indicator the listener from getInputListener. Subclasses supply those
 * two hooks. shakeAndVibrate slides the title and vibrates the device, reusing one animator that
 * it creates on first use. onDestroyView removes the listener again, so it depends on onCreateView
 * having set lengthIndicator.
 */
package app.password;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.anim.fade.SlideAnimator;
import app.common.CollectionUtil;
import app.ui.base.list.BaseFragment;
import app.util2.CommonUtils;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.password.NumberKeypadView;
import com.skt.prod.cloud.activities.view.password.PasswordLengthIndicatorView;

public abstract class PasswordFragment extends BaseFragment
{
    public TextView titleView;
    public PasswordLengthIndicatorView lengthIndicator;
    /**
     * Null until the first shakeAndVibrate call creates it; later calls reuse the same instance.
     */
    public SlideAnimator shakeAnimator;

    public PasswordFragment()
    {

    }

    public abstract int getKeyTheme();
    public abstract PasswordLengthIndicatorView.PasswordListener getInputListener();

    @Override
    public void onDestroyView() {
        // Only a running shake is cancelled and dropped, so it stops animating a title view that
        // is being torn down.
        if( shakeAnimator != null &&
            shakeAnimator.isRunning() )
        {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }

        // Removes the subclass's input listener so the indicator can no longer call into it after
        // the view is gone.
        lengthIndicator.setOnPasswordInputListener( null );
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState )
    {
        final View v = inflater.inflate( R.layout.fragment_base_password, container, false );

        titleView = (TextView) v.findViewById( R.id.tv_fragment_base_password_title );

        final NumberKeypadView keypadView = (NumberKeypadView) v.findViewById( R.id.nkv_fragment_base_password );
        keypadView.setKeyTheme( getKeyTheme() );

        lengthIndicator = (PasswordLengthIndicatorView) v.findViewById( R.id.pi_fragment_base_password );
        lengthIndicator.setKeypad( keypadView );
        lengthIndicator.setOnPasswordInputListener( getInputListener() );

        // refreshLayout needs measured sizes, so it is deferred until the first global layout
        // pass.
        lengthIndicator.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                lengthIndicator.refreshLayout();
                // Unregisters itself right away, so the refresh runs once per created view and not
                // on every later layout.
                CollectionUtil.removeGlobalLayoutListener( lengthIndicator, this );
            }
        } );

        return v;
    }

    public final void shakeAndVibrate()
    {
        if( shakeAnimator == null )
            shakeAnimator = new SlideAnimator( CommonUtils.dpToPx( 10.0F ), CommonUtils.dpToPx( 20.0F ), titleView );

        // Cancelling before start makes a second rejected entry restart the shake from its
        // beginning instead of continuing the old one.
        if( shakeAnimator.isRunning() )
            shakeAnimator.cancel();

        shakeAnimator.start();

        final Context context = getContext();
        // Vibrates for 350 ms through the single-argument vibrate overload, which is deprecated.
        final Vibrator vibrator = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE );
        //noinspection deprecation
        vibrator.vibrate( 350L );
    }
}
