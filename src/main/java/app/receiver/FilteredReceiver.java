package app.receiver;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Filtering을 지원하는 BroadCastReceiver.<p>
 */
public abstract class FilteredReceiver extends BroadcastReceiver
{
    /**
     * Intent Filter를 생성한다.
     *
     * @return IntentFilter 객체
     */
    public abstract IntentFilter createFilter();
}
