/*
 * Stand-in for Google Play services' Maps module, which a device provides and this machine has
 * not: without it the real BitmapDescriptorFactory.fromResource throws "IBitmapDescriptorFactory
 * is not initialized". This Robolectric shadow returns a descriptor that wraps the resource id.
 */
package shadows;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BitmapDescriptorFactory.class, isInAndroidSdk = false)
public class ShadowBitmapDescriptorFactory {

    @Implementation
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(ObjectWrapper.wrap(resourceId));
    }
}
