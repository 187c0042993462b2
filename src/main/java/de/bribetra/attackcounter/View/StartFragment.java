/*
 * Serves as the start screen, with buttons to join or create a game and an info dialog. Both game
 * buttons need a Bluetooth adapter and the fine location permission. Without the permission, an
 * explanation dialog can lead to the system request, and onRequestPermissionsResult repeats the
 * remembered button's click once it is granted. Creating a game also needs an active network; it
 * then starts the server in NearbyController and switches to CounterFragment.
 */
package de.bribetra.attackcounter.View;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import de.bribetra.attackcounter.Controller.NearbyController;
import de.bribetra.attackcounter.Controller.ViewController;
import de.bribetra.attackcounter.Helper.Const;
import de.bribetra.attackcounter.Helper.DialogHelper;
import de.bribetra.attackcounter.R;

import es.dmoral.toasty.Toasty;

public class StartFragment extends Fragment
{
    /**
     * The game button last clicked; onRequestPermissionsResult clicks it again after a grant.
     */
    private Button mButtonClicked;

    private View mLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mLayout = inflater.inflate(R.layout.start_fragment, container, false);

        return mLayout;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        final Button joinGame = mLayout.findViewById(R.id.joinGame);
        final Button createGame = mLayout.findViewById(R.id.createGame);

        // Null on devices without Bluetooth; both game buttons then only show the bt_not_found
        // message.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        joinGame.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (bluetoothAdapter != null)
                {
                    // Set before the permission check, so a grant can repeat this click.
                    mButtonClicked = joinGame;
                    if (permissionCheck())
                    {
                        DialogHelper.joinGameDialog(getActivity(), null).show();
                    }
                }
                else
                    Toasty.info(getContext(), getResources().getString(R.string.bt_not_found), Toast.LENGTH_SHORT).show();
            }
        });

        createGame.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (bluetoothAdapter != null)
                {
                    mButtonClicked = createGame;

                    DialogHelper.ButtonCallback callback = new DialogHelper.ButtonCallback()
                    {
                        @Override
                        public void onPositiveButtonClicked()
                        {
                            // The network is checked only when the player confirms the create
                            // dialog, not when the button is clicked.
                            if (!isNetworkConnected(getContext()))
                                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
                            else
                            {
                                // The server is created before the switch, so CounterFragment can
                                // read the game name from NearbyController in its onStart.
                                NearbyController.getInstance().createServer();
                                ViewController.getInstance().changeFragment(new CounterFragment());
                            }
                        }

                        @Override
                        public void onNegativeButtonClicked()
                        {

                        }
                    };

                    // Without the permission, no create dialog is shown; permissionCheck has
                    // already shown its explanation.
                    if (permissionCheck())
                        DialogHelper.createGameDialog(getActivity(), callback).show();
                }
                else
                    Toast.makeText(getActivity(), R.string.bt_not_found, Toast.LENGTH_SHORT).show();
            }
        });

        mLayout.findViewById(R.id.info).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DialogHelper.createMessageDialog(getContext(), R.string.info, R.string.info_text, null, true, false).show();
            }
        });
    }

    /**
     * Checks the fine location permission and asks for it if missing.
     *
     * @return true if permissions are given.
     */
    private boolean permissionCheck()
    {
        boolean granted = true;

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            DialogHelper.createMessageDialog(getContext(), R.string.location_permission_needed, R.string.location_permission_desc, new DialogHelper.ButtonCallback()
            {
                @Override
                public void onPositiveButtonClicked()
                {
                    // The request code must match the case in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Const.LOCATION);
                }

                @Override
                public void onNegativeButtonClicked()
                {

                }
            }).show();
            // Returns false at once, because the dialog and the permission request run
            // asynchronously; the flow continues in onRequestPermissionsResult.
            granted = false;
        }

        return granted;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case Const.LOCATION: {
                // An empty result array, which happens when the request is cancelled, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // callOnClick runs the stored listener again; now that the permission is
                    // granted, it opens the join or create dialog.
                    if (mButtonClicked != null)
                        mButtonClicked.callOnClick();
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }


    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * connected.
     */
    public static boolean isNetworkConnected(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null)
            return ni.isConnectedOrConnecting();
        return false;
    }
}
