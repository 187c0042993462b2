/*
 * Runs a game screen that tracks the local player's level (at least 1) and items (at least 0), and
 * shows their sum as the attack value. Button clicks change the level and items fields and their
 * text views. A TextWatcher on each counter reacts to the change: it shows the difference,
 * animates the attack counter after a delay and sends the new values through NearbyController.
 * Local changes and remote messages both go through onMessageReceived, which updates one shared
 * player list, keeps it sorted and refreshes the list adapter. The back key asks before it leaves
 * the game and releases the Nearby connection.
 */
package de.bribetra.attackcounter.View;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.bribetra.attackcounter.Adapter.PlayerListViewAdapter;
import de.bribetra.attackcounter.Controller.NearbyController;
import de.bribetra.attackcounter.Controller.UserStorage;
import de.bribetra.attackcounter.Controller.ViewController;
import de.bribetra.attackcounter.Helper.DialogHelper;
import de.bribetra.attackcounter.Model.PlayerModel;
import de.bribetra.attackcounter.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CounterFragment extends Fragment implements NearbyController.GameCallback
{
    /**
     * Root view from onCreateView; onStart and initButtonClickListeners look up their views in it,
     * so it must be set first.
     */
    private View mLayout;

    /**
     * The latest pending delayed attack-counter animation, kept so the next counter change can
     * cancel it before it runs.
     */
    private Runnable mUpdateCounterRunnable;

    private PlayerListViewAdapter mAdapter;

    /**
     * The decrease button stops this at 1 and the one for items stops at 0, so the attack sum is
     * at least 1 and the "0" padding never meets a negative number.
     */
    private int mLevel = 1;
    private int mItems = 0;

    /**
     * Holds the local player plus every player seen in onMessageReceived; the adapter made in
     * onStart shows this same list, so entries survive a restart of the fragment.
     */
    private List<PlayerModel> mPlayerList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mLayout = inflater.inflate(R.layout.counter_fragment, container, false);
        // Registers this fragment so updates from other players arrive in onMessageReceived.
        NearbyController.getInstance().setGameCallback(this);
        // A recreated fragment, for example after a rotation, reads back the level and items that
        // onSaveInstanceState kept in UserStorage, and shows them again.
        if (savedInstanceState != null)
        {
            // Values come from UserStorage, not the Bundle, since onSaveInstanceState writes them
            // there.
            mLevel = UserStorage.getInstance().getLevel();
            mItems = UserStorage.getInstance().getItems();
            ((TextView) mLayout.findViewById(R.id.levelCounter)).setText(String.valueOf(mLevel));
            ((TextView) mLayout.findViewById(R.id.itemsCounter)).setText(String.valueOf(mItems));
            ((TextView) mLayout.findViewById(R.id.attackCounter)).setText((mLevel + mItems < 10 ? "0" : "") + (mLevel + mItems));
        }
        // The local player is in the list from the start, with attack level plus items (1 in a new
        // game), so own updates later update this entry and show no join toast.
        mPlayerList.add(new PlayerModel(UserStorage.getInstance().getId(), UserStorage.getInstance().getNickname(), mLevel, mLevel + mItems));

        // The layout must be focusable and focused for the key listener to receive the back key.
        mLayout.setFocusableInTouchMode(true);
        mLayout.requestFocus();
        mLayout.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                boolean handled = false;

                // Reacting only on ACTION_UP opens one dialog per press, not one for the down
                // event and one for the up event.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    DialogHelper.createMessageDialog(getContext(), R.string.quit_game, R.string.quit_game_desc, new DialogHelper.ButtonCallback()
                    {
                        @Override
                        public void onPositiveButtonClicked()
                        {
                            ViewController.getInstance().changeFragment(new StartFragment());
                            NearbyController.getInstance().releaseNearbyController();
                        }

                        @Override
                        public void onNegativeButtonClicked()
                        {

                        }
                    }).show();

                    // Returning true consumes the back key, so the default back handling does not
                    // run whether or not the player confirms.
                    handled = true;
                }
                return handled;
            }
        });

        // Once per view: onStart runs again on the same view after the app returns from the
        // background, and each call adds a TextWatcher.
        initButtonClickListeners(R.id.decreaseLevelButton, R.id.increaseLevelButton, R.id.levelCounter);
        // Both pairs are wired after the restored texts above are set, so the restore fires no
        // watcher and sends no update.
        initButtonClickListeners(R.id.decreaseItemsButton, R.id.increaseItemsButton, R.id.itemsCounter);

        return mLayout;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        TextView gameHeadline = mLayout.findViewById(R.id.gameHeadline);
        TextView nicknameHeadline = mLayout.findViewById(R.id.nicknameHeadline);
        ListView playerList = mLayout.findViewById(R.id.playersList);

        gameHeadline.setText(NearbyController.getInstance().getGameName());
        nicknameHeadline.setText(String.format("%s%s", UserStorage.getInstance().getNickname(), getResources().getString(R.string.nickname_fabulous)));

        // A new adapter on each start, wrapping the same list object.
        mAdapter = new PlayerListViewAdapter(mPlayerList);

        playerList.setAdapter(mAdapter);
    }

    private void initButtonClickListeners(int decreaseViewId, int increaseViewId, int counterViewId)
    {
        final Button decrease = mLayout.findViewById(decreaseViewId);
        final Button increase = mLayout.findViewById(increaseViewId);
        final TextView counter = mLayout.findViewById(counterViewId);

        decrease.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switch (view.getId())
                {
                    case R.id.decreaseLevelButton:
                        // At level 1 nothing changes, but the text is still set to the same value.
                        if (mLevel > 1)
                            mLevel--;
                        counter.setText(String.valueOf(mLevel));
                        break;

                    case R.id.decreaseItemsButton:
                        if (mItems > 0)
                            mItems--;
                        counter.setText(String.valueOf(mItems));
                        break;

                    default:
                        break;
                }
            }
        });

        increase.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switch (view.getId())
                {
                    case R.id.increaseLevelButton:
                        mLevel++;
                        counter.setText(String.valueOf(mLevel));
                        break;
                    case R.id.increaseItemsButton:
                        mItems++;
                        counter.setText(String.valueOf(mItems));
                        break;
                }
            }
        });

        final TextView attackCounter = mLayout.findViewById(R.id.attackCounter);
        final TextView changeCounter = mLayout.findViewById(R.id.changeCounter);

        final Handler updateCounterHandler = new Handler();

        counter.addTextChangedListener( new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Reads the value currently on screen, not a field: the text "05" parses to 5.
                // While an animation is still pending that is the old total, so quick changes add
                // up. From 05, two level clicks give +1 and then +2, and only the last runnable
                // animates 5 to 7.
                final int oldCounter = Integer.valueOf(attackCounter.getText().toString());
                final int newCounter = mLevel + mItems;
                int calcChange = newCounter - oldCounter;

                // Only positive differences need an explicit "+"; negative ones carry their own
                // minus sign, for example -2.
                if (calcChange > 0)
                    changeCounter.setText("+" + String.valueOf(calcChange));
                else
                    changeCounter.setText(String.valueOf(calcChange));

                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(1500);
                // Keeps the faded-out state, so the change label stays invisible until the next
                // change starts a new fade.
                animation.setFillAfter(true);
                changeCounter.startAnimation(animation);

                // Cancels an animation that is still waiting, so rapid clicks give one animation
                // to the final total instead of several.
                if (mUpdateCounterRunnable != null)
                    updateCounterHandler.removeCallbacks(mUpdateCounterRunnable);

                mUpdateCounterRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ValueAnimator animator = ValueAnimator.ofInt(oldCounter, newCounter);
                        animator.setDuration(500);

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                String calcString = "";
                                // Pads single digits to two characters, so 7 shows as "07",
                                // matching the restore code in onCreateView.
                                if (Integer.valueOf(animation.getAnimatedValue().toString()) < 10)
                                    calcString += "0";
                                calcString += animation.getAnimatedValue().toString();
                                attackCounter.setText(calcString);
                            }
                        });

                        animator.start();
                    }
                };

                // The one-second delay lets the change label fade for a while before the attack
                // number counts to its new value.
                updateCounterHandler.postDelayed(mUpdateCounterRunnable, 1000);

                NearbyController.getInstance().updateCounter(mLevel, newCounter);

                // Feeds the local change into the same path as remote messages, under the local
                // id. The player's own row is updated and re-sorted, and no join toast appears
                // because that entry was added in onCreateView.
                onMessageReceived(UserStorage.getInstance().getId(), UserStorage.getInstance().getNickname(), mLevel, newCounter);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stored in the UserStorage singleton, where onCreateView reads them when it gets a
        // non-null savedInstanceState.
        UserStorage.getInstance().setLevel(mLevel);
        UserStorage.getInstance().setItems(mItems);
    }

    /**
     * Updates the entry whose userid matches, or appends a new one and toasts that the player
     * joined, then sorts and refreshes the list. mAdapter is only created in onStart, so this runs
     * after onStart.
     */
    @Override
    public void onMessageReceived(String userid, String name, int level, int attack)
    {
        boolean foundPlayer = false;

        // Linear search by userid; ids are unique in the list because a new entry is added only
        // when no match was found.
        for (int i = 0; i < mPlayerList.size(); i++)
        {
            if (mPlayerList.get(i).getUserid().equals(userid))
            {
                mPlayerList.get(i).setName(name);
                mPlayerList.get(i).setLevel(level);
                mPlayerList.get(i).setAttack(attack);
                foundPlayer = true;
                break;
            }
        }

        if (!foundPlayer)
        {
            mPlayerList.add(new PlayerModel(userid, name, level, attack));
            Toasty.success(getActivity(), name + getResources().getString(R.string.player_joined), Toast.LENGTH_LONG, true).show();

        }

        // Sorting the list descending
        Collections.sort( mPlayerList, new Comparator<PlayerModel>()
        {
            @Override
            public int compare(PlayerModel obj1, PlayerModel obj2)
            {
                // Compares obj2 to obj1 for descending order. Level decides first and attack
                // breaks ties, so (3, 5) comes before (3, 4), which comes before (2, 9).
                int comp = Integer.valueOf(obj2.getLevel()).compareTo(obj1.getLevel());
                if (comp == 0)
                    comp = Integer.valueOf(obj2.getAttack()).compareTo(obj1.getAttack());
                return comp;
            }
        });

        mAdapter.notifyDataSetChanged();
    }
}
