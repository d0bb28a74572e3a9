// Stand-in for the vendor's channel reader (not on Maven Central): the channel comes from the manifest's CHANNEL meta-data.
package vendor.channel.reader.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelHelper {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
