/*
 * Renders WifiListItem rows for the Wi-Fi list. Each row shows the SSID, a signal icon chosen from
 * the absolute signal level, and a status line shown for saved or connecting items. Row views are
 * recycled through a ViewHolder kept in the view tag. getSignalIcon is also used for the screen's
 * connected-network banner.
 */
package cn.dradaria.cloud.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.cloud.finder.wifi.R;

import java.util.List;

public class FinderWifiAdapter extends ArrayAdapter<WifiListItem> {

    private LayoutInflater inflater ;
    private static class ViewHolder {
        private TextView nameText;
        private ImageView signalImage;
        private TextView statusText;
    }
    public FinderWifiAdapter(Context context, List<WifiListItem> items){
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Expects the absolute dBm value, so a larger number means a weaker signal. Above 100 gives
     * finder_wifi_0, 81–100 finder_wifi_1, 71–80 finder_wifi_2, 61–70 finder_wifi_3, and 60 or
     * less finder_wifi_4. For example, -75 dBm becomes 75 and gives finder_wifi_2.
     */
    public static int getSignalIcon(int level){
        
        int idSingal;
        
        if (level  >  100) {
            idSingal = R.drawable.finder_wifi_0 ;
        }else if (level  > 80 ){
            idSingal = R.drawable.finder_wifi_1 ;
        }else if(level  > 70) {
            idSingal = R.drawable.finder_wifi_2 ;
        } else if(level  > 60) {
            idSingal = R.drawable.finder_wifi_3 ;
        }else {
            idSingal = R.drawable.finder_wifi_4 ;
        }
        return idSingal ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        if( null ==convertView ){
            
            holder = new ViewHolder();
            // Inflated without a parent, so the layout_ attributes of the row's root are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.finder_wifi_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvWifiName);
            holder.statusText = (TextView) convertView.findViewById(R.id.tvWifStatus1);
            holder.signalImage = (ImageView) convertView.findViewById(R.id.imgWifiStatus);
            convertView.setTag(holder);
        }else {
            
            holder = (ViewHolder) convertView.getTag();
        }
        ScanResult scanResult = getItem(position).scanResult;
        boolean isSaved = getItem(position).saved;
        boolean isConnecting = getItem(position).connecting;
        holder.signalImage.setImageResource(getSignalIcon(Math.abs(scanResult.level)));
        holder.nameText.setText(scanResult.SSID);
        // Visibility is set on every bind because a recycled row keeps its previous item's state.
        if (isSaved||isConnecting) {
            holder.statusText.setVisibility(View.VISIBLE);
        }else {
            holder.statusText.setVisibility(View.GONE);
        }
        
        if (isSaved) {
            holder.statusText.setText(getContext().getResources()
                    .getString(R.string.finder_wifi_save));
        }
        // Connecting is applied last, so its label replaces the saved one when both flags are set.
        if (isConnecting) {
            holder.statusText.setText(getContext().getResources().getString(
                    R.string.finder_wifi_connectiong));
        }
        return convertView;
    }

}
