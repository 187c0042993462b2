/*
 * Builds three kinds of untitled dialogs as wide as the screen: one to create a game, one to join
 * a nearby game, and a general message dialog. The create and join dialogs prefill names from
 * UserStorage, bring up the keyboard on the first empty field, and show a switch to turn Bluetooth
 * on when it is off. Confirmed names are written back to UserStorage. The create and message
 * dialogs report button presses through ButtonCallback, while joining goes straight to
 * NearbyController and swaps in a CounterFragment. Every method returns its dialog without showing
 * it.
 */
package de.bribetra.attackcounter.Helper;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.bribetra.attackcounter.Controller.NearbyController;
import de.bribetra.attackcounter.Controller.UserStorage;
import de.bribetra.attackcounter.Controller.ViewController;
import de.bribetra.attackcounter.R;
import de.bribetra.attackcounter.View.CounterFragment;

import java.util.ArrayList;
import java.util.List;

public class DialogHelper {

    /**
     * The positive button saves and reports only when both trimmed fields are non-empty, otherwise
     * a toast explains which one is missing and the dialog stays open. The negative button always
     * reports and dismisses. callback may be null.
     */
    public static Dialog createGameDialog(final Context ctx, final ButtonCallback callback) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_game_layout);
        // Widens the window to the full screen width, with height following the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText nicknameField = dialog.findViewById(R.id.nickNameEditText);
        final EditText gamenameField = dialog.findViewById(R.id.gameNameEditText);
        final TextView negativeButton = dialog.findViewById(R.id.negativeButton);
        TextView positiveButton = dialog.findViewById(R.id.positiveButton);
        if (!UserStorage.getInstance().getNickname().isEmpty()) {
            nicknameField.setText(UserStorage.getInstance().getNickname());
        } else {
            nicknameField.requestFocus();
            //noinspection Convert2Lambda
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imgr != null) {
                        imgr.showSoftInput(nicknameField, 0);
                    }
                }
            }, 300);
        }

        // The game name field takes focus only when a nickname is already stored, so the keyboard
        // opens on the first empty field. If both are empty, the nickname field gets it.
        if (!UserStorage.getInstance().getGamename().isEmpty()) {
            gamenameField.setText(UserStorage.getInstance().getGamename());
        } else if (!UserStorage.getInstance().getNickname().isEmpty()) {
            gamenameField.requestFocus();
            //noinspection Convert2Lambda
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imgr != null) {
                        imgr.showSoftInput(gamenameField, 0);
                    }
                }
            }, 300);
        }

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, a message and a switch appear. Turning the switch on enables the
        // adapter and hides both, so it can't be switched back off here.
        if (!bluetoothAdapter.isEnabled()) {
            dialog.findViewById(R.id.enableBlueToothMessage).setVisibility(View.VISIBLE);

            final Switch btSwitch = dialog.findViewById(R.id.enableBlueToothSwitch);
            btSwitch.setVisibility(View.VISIBLE);
            btSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        bluetoothAdapter.enable();
                        Toast.makeText(ctx, "Bluetooth enabled", Toast.LENGTH_SHORT).show();
                        dialog.findViewById(R.id.enableBlueToothMessage).setVisibility(View.GONE);
                        btSwitch.setVisibility(View.GONE);
                    }
                }
            });
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = nicknameField.getText().toString();
                String gameName = gamenameField.getText().toString();
                // Emptiness is tested on trimmed text, but the untrimmed text is stored, e.g. "
                // Bob " passes and is saved with its spaces, while "   " is rejected.
                if (nickname.trim().isEmpty()) {
                    Toast.makeText(ctx, "Nickname cant be empty", Toast.LENGTH_LONG).show();
                    nicknameField.setFocusable(true);
                } else if (gameName.trim().isEmpty()) {
                    Toast.makeText(ctx, "Game name cant be empty", Toast.LENGTH_LONG).show();
                    gamenameField.setFocusable(true);
                } else {
                    // Names are saved before the callback runs, so a callback reading UserStorage
                    // sees the new values.
                    UserStorage.getInstance().setNickname(nickname);
                    UserStorage.getInstance().setGamename(gameName);

                    if (callback != null) {
                        callback.onPositiveButtonClicked();
                    }
                    dialog.dismiss();
                }

            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onNegativeButtonClicked();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * No positive button is wired. Each server found nearby becomes a row with its own join
     * button, and only the negative button reports to callback.
     */
    public static Dialog joinGameDialog(final Context ctx, final ButtonCallback callback) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_join_game_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText nicknameField = dialog.findViewById(R.id.nickNameEditText);
        final TextView negativeButton = dialog.findViewById(R.id.negativeButton);

        if (!UserStorage.getInstance().getNickname().isEmpty()) {
            nicknameField.setText(UserStorage.getInstance().getNickname());
        } else {
            nicknameField.requestFocus();
            //noinspection Convert2Lambda
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imgr != null) {
                        imgr.showSoftInput(nicknameField, 0);
                    }
                }
            }, 300);
        }

        // Records the names already shown, so a server reported more than once gets only one row.
        // It lives as long as the search callback does.
        final List<String> serverList = new ArrayList<>();
        final LinearLayout serverContainer = dialog.findViewById(R.id.serverContainer);
        // Starts the list empty, dropping any children the layout itself defines.
        serverContainer.removeAllViews();

        final NearbyController.ServerCallback nearbyCallback = new NearbyController.ServerCallback() {
            @Override
            public void onServerFound(final String servername) {
                if (!serverList.contains(servername)) {
                    serverList.add(servername);

                    // The row is inflated with the container as parent so its layout parameters
                    // resolve, but it is not attached (false), because addView below attaches it
                    // once it is filled in.
                    View item = LayoutInflater.from(ctx).inflate(R.layout.item_join_server, serverContainer, false);

                    TextView serverTv = item.findViewById(R.id.serverName);
                    Button joinGame = item.findViewById(R.id.joinGame);
                    serverTv.setText(servername);

                    joinGame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The nickname is read at click time, so edits made after the row
                            // appeared still count.
                            String nickname = nicknameField.getText().toString();
                            if (nickname.trim().isEmpty()) {
                                Toast.makeText(ctx, "Nickname cant be empty", Toast.LENGTH_LONG).show();
                                nicknameField.setFocusable(true);
                            } else {
                                UserStorage.getInstance().setNickname(nickname);
                                // Joining skips ButtonCallback: the nickname is saved, the named
                                // server is joined, the screen changes to CounterFragment and the
                                // dialog closes.
                                NearbyController.getInstance().joinServer(servername);
                                ViewController.getInstance().changeFragment(new CounterFragment());
                                dialog.dismiss();
                            }
                        }
                    });

                    serverContainer.addView(item);
                }
            }
        };

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            dialog.findViewById(R.id.enableBlueToothMessage).setVisibility(View.VISIBLE);
            final Switch btSwitch = dialog.findViewById(R.id.enableBlueToothSwitch);
            btSwitch.setVisibility(View.VISIBLE);
            btSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // enable only starts switching the adapter on, which is why the check
                        // below polls instead of searching right away.
                        bluetoothAdapter.enable();
                        Toast.makeText(ctx, "Bluetooth enabled", Toast.LENGTH_SHORT).show();
                        dialog.findViewById(R.id.enableBlueToothMessage).setVisibility(View.GONE);
                        btSwitch.setVisibility(View.GONE);

                        // Poll until Bluetooth is on, then start searching for servers. Polling
                        // ends when the dialog is closed.
                        final Handler handler = new Handler();
                        //noinspection Convert2Lambda
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reposting this same Runnable keeps a single chain of checks one
                                // second apart. If the dialog is no longer showing while Bluetooth
                                // is still off, nothing is posted and the chain ends.
                                if (!bluetoothAdapter.isEnabled()) {
                                    if (dialog.isShowing())
                                        handler.postDelayed(this, 1000);
                                } else {
                                    // Runs once, after which nothing is reposted.
                                    NearbyController.getInstance().searchServers(nearbyCallback);
                                }
                            }
                        }, 1000);
                    }
                }
            });
        }

        // This is a separate test rather than an else, so the search starts at once when Bluetooth
        // was already on. When it was off, the polling above starts the search later.
        if (bluetoothAdapter.isEnabled()) {
            NearbyController.getInstance().searchServers(nearbyCallback);
        }

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onNegativeButtonClicked();
                }
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Shorthand that shows both buttons.
     */
    public static Dialog createMessageDialog(Context ctx, int headlineId, int messageId, final ButtonCallback callback) {
        return createMessageDialog(ctx, headlineId, messageId, callback, true, true);
    }

    /**
     * Texts come from resource ids. A hidden button is set to GONE and gets no listener, so a
     * dialog with both hidden can only be closed by the system's cancel actions.
     */
    public static Dialog createMessageDialog(Context ctx, int headlineId, int messageId, final ButtonCallback callback, boolean showPositiveBtn, boolean showNegativeBtn) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView headline = dialog.findViewById(R.id.headline);
        TextView message = dialog.findViewById(R.id.message);
        TextView negativeButton = dialog.findViewById(R.id.negativeButton);
        TextView positiveButton = dialog.findViewById(R.id.positiveButton);

        headline.setText(headlineId);
        // The message is parsed as HTML and LinkMovementMethod makes its links tappable. toString
        // drops any styling spans the resource text already had, so only markup surviving as plain
        // text is rendered.
        message.setText(Html.fromHtml(ctx.getText(messageId).toString()));
        message.setMovementMethod(LinkMovementMethod.getInstance());

        if (showPositiveBtn) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onPositiveButtonClicked();
                    }
                    dialog.dismiss();

                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (showNegativeBtn) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onNegativeButtonClicked();
                    }
                    dialog.dismiss();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        return dialog;
    }

    /**
     * Both methods run from the button's click listener, before the dialog is dismissed.
     */
    public interface ButtonCallback {
        void onNegativeButtonClicked();

        void onPositiveButtonClicked();
    }
}
