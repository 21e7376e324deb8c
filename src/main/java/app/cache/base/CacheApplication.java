/*
 * Application context that, on creation, subscribes to two notifiers to keep the shared device
 * profile current: state notifications refresh its language and change notifications refresh its
 * carrier. Subclasses supply a version number and a marker.
 */
package app.cache.base;

import app.base.AppContext;
import app.cache.listener.CacheMarker;
import e.a.a.b.a.device.DeviceProfile;
import app.events.ChangeNotifier;
import app.events.StateNotifier;
import app.util2.ValidatorUtil;

import java.util.Observable;
import java.util.Observer;

public abstract class CacheApplication extends AppContext
{
	/**
	 * Fails with a ClassCastException when AppContext.instance is not a CacheApplication.
	 */
	public static CacheApplication getInstance()
	{
		return (CacheApplication) AppContext.instance;
	}
	
	public final void registerObservers()
	{
		StateNotifier.getInstance().addObserver(
			new Observer() {
				@Override
				public void update(Observable observable, Object data)
				{

					DeviceProfile deviceInfo = DeviceProfile.getInstance();

					String value = null;
					String previous = null;

					// The freshly loaded language is written back only when it differs from the
					// held one, using a null-safe comparison.
					previous = deviceInfo.getLanguage();
					value = deviceInfo.loadLanguage();
					if(!ValidatorUtil.equalsNullSafe(value, previous)) {
						deviceInfo.language = value;
					}

					return;
				}
		    }
		);

		ChangeNotifier.getInstance().addObserver(
			new Observer() {						
				@Override
				public void update(Observable arg0, Object arg1)
				{
					DeviceProfile deviceInfo = DeviceProfile.getInstance();

					String previous = null;

					// An unset carrier is first seeded from the SIM operator, and a still-null
					// stored value is treated as an empty string before it is compared with a
					// second reading.
					if(deviceInfo.carrier == null) {
						deviceInfo.carrier = deviceInfo.readSimOperator();
					}

					previous = deviceInfo.carrier;
					if(previous == null) {
						previous = "";
					}

					String value = deviceInfo.readSimOperator();
					if(!ValidatorUtil.equalsNullSafe(value, previous)) {
						deviceInfo.carrier = value;
					}

					return;
				}	    	
		    }
		);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.registerObservers();
	}

	public abstract int getVersion();
	public abstract CacheMarker getListener();
}
