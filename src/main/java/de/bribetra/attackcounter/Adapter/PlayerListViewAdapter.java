/*
 * Shows the players in a caller-supplied list as ListView rows with a 1-based rank, nickname,
 * level and attack. Each row is inflated once, and its child views are cached in a ViewHolder
 * stored as the row's tag. When a row is recycled, getView only rebinds the text and the
 * background, and the background alternates between even and odd positions.
 */
package de.bribetra.attackcounter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.bribetra.attackcounter.Controller.ViewController;
import de.bribetra.attackcounter.Model.PlayerModel;
import de.bribetra.attackcounter.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerListViewAdapter extends BaseAdapter
{
  /**
   * The constructor replaces this empty list with the caller's list itself, not a copy, so
   * getCount and getView read whatever that list holds when they run.
   */
  private List<PlayerModel> mPlayerList = new ArrayList<PlayerModel>();


  public PlayerListViewAdapter(List<PlayerModel> playerList)
  {
    mPlayerList = playerList;
  }


  @Override
  public int getCount()
  {
    return mPlayerList.size();
  }


  @Override
  public Object getItem(int position)
  {
    return mPlayerList.get(position);
  }


  @Override
  public long getItemId(int position)
  {
    return 0;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    // Fetched before the branch, so a position outside the list throws here.
    PlayerModel player = mPlayerList.get(position);

    // Check if an existing view is being reused, otherwise inflate the view
    if (convertView == null)
    {
      holder = new ViewHolder();
      // The inflater is taken from the activity held by ViewController, not from parent, so
      // ViewController must already hold an activity when the first row is built.
      LayoutInflater inflater = (LayoutInflater) ViewController.getInstance().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Passing parent with attachToRoot false applies parent's layout params without adding the
      // row; the ListView adds the returned view itself.
      convertView = inflater.inflate(R.layout.item_player, parent, false);

      holder.position = convertView.findViewById(R.id.position);
      holder.name = convertView.findViewById(R.id.nickname);
      holder.level = convertView.findViewById(R.id.level);
      holder.attack = convertView.findViewById(R.id.attack);
      holder.entry = convertView.findViewById(R.id.entry);

      // Storing the holder as the tag lets the recycled branch skip the findViewById lookups.
      convertView.setTag(holder);
    }
    else
    {
      // view already defined, retrieve view holder
      holder = (ViewHolder) convertView.getTag();
    }
    // position is 0-based, so the first row shows "1".
    holder.position.setText(String.valueOf(position+1));
    holder.name.setText(player.getName());
    holder.level.setText(String.valueOf(player.getLevel()));
    holder.attack.setText(String.valueOf(player.getAttack()));
    // Rows 0, 2, 4 get item_light_background and rows 1, 3 get background. Both branches set a
    // color because a recycled view still carries its previous row's color.
    if(position % 2 == 0)
    {
      holder.entry.setBackgroundColor(convertView.getResources().getColor(R.color.item_light_background));
    }
    else
    {
      holder.entry.setBackgroundColor(convertView.getResources().getColor(R.color.background));
    }

    return convertView;
  }



  /**
   * Static, so a holder keeps no reference to the adapter.
   */
  private static class ViewHolder
  {
    //TextViews to show position, nickname, level and attack of a player
    TextView position;
    TextView name;
    TextView level;
    TextView attack;

    //RelativeLayout for coloring the background depending on even or odd position
    RelativeLayout entry;
  }
}
