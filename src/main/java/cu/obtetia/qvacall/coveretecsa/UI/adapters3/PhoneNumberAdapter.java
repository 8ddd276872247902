/*
 * Shows phone number strings, one TextView per row, taken straight from the list given to the
 * constructor; item ids are simply the positions.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;

import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter{
    public static boolean enabled=true;

private Activity activity;
private List<String> numbers;

public PhoneNumberAdapter(Activity activity, List<String> numbers){
        this.activity=activity;
        this.numbers=numbers;

        }

@Override
public int getCount(){
        // numbers must be non-null; the list is held by reference, so its current size is what
        // gets reported.
        return numbers.size();
        }

@Override
public Object getItem(int position){
        return numbers.get(position);
        }

@Override
public long getItemId(int position){
        return position;
        }

@Override
public View getView(int position,View convertView,ViewGroup parent){
        // Falls back to Utils.MAIN_ACTIVITY when no activity was supplied, since that activity's
        // layout inflater is needed to build rows.
        if(activity==null){
        activity=Utils.MAIN_ACTIVITY;
        }
        View v=convertView;
        PhoneNumberViewHolder holder; //clase para mejorar el rendimiento del list view

        // Only a fresh row is inflated and given a holder caching its TextView. Recycled rows take
        // the holder from their tag, so every row's tag must be a PhoneNumberViewHolder.
        if(convertView==null){


                v=activity.getLayoutInflater().inflate(R.layout.list_item_phone_number,null,true);


        holder=new PhoneNumberViewHolder();

        holder.phoneNumber=(TextView)v.findViewById(R.id.phone_number);

                v.setTag(holder);

                }else{

                holder=(PhoneNumberViewHolder)v.getTag();

                }
final String num=numbers.get(position);
        holder.phoneNumber.setText(num);

        return v;
        }


    public static class PhoneNumberViewHolder{
        public TextView phoneNumber;

        }
        }
