/*
 * Binds a live Realm result set of Task records to a RecyclerView, one single_task row per task.
 * Each bind fills in the title, coin count and date. It then asks the owning FragmentTask for the
 * current role code and Firebase user, and weighs them against the task's person, creator and done
 * flag to decide which action buttons show. Rows with id 0 or 1 are not tasks but prompter rows
 * that send taps to the fragment. Every button and popup-menu action calls back into that
 * fragment, passing the task id.
 */
package com.bravilin.wifecoins.adapters;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.bravilin.wifecoins.AuthFirebase_NewUser.ChooseRoleActivity;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.TaskList.fragments.FragmentTask;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Task;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public class TaskRealmAdapter extends RealmRecyclerViewAdapter<Task, TaskRealmAdapter.ViewHolder> {

    private static final String TAG = TaskRealmAdapter.class.getSimpleName();

    private static final String STR_WIFE = "Wife";
    private static final String STR_HUSBAND = "Husband";
    private static final String STR_KID = "Kid";

    /**
     * Role codes compared against the string the fragment returns from getChoiceForAdapter: "0"
     * husband, "1" wife, "2" kid.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";


    /**
     * Owning fragment that supplies resources, the role code, the user and every click action; it
     * is null until setActivity runs.
     */
    FragmentTask activity;
    public boolean hide;
    public String choice;

    int selected_position = -1;
    /**
     * Holds the most recently inflated row and is overwritten on each onCreateViewHolder.
     */
    View v;

    public TaskRealmAdapter(RealmResults<Task> realmReasults) {
        // Passing true turns on Realm's automatic updates, so the list refreshes when the
        // underlying results change.
        super(realmReasults, true);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that RecyclerView can attach it itself; the layout
        // root must be a RelativeLayout because the holder's constructor casts to and takes one.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_task, parent, false);
        ViewHolder vh = new ViewHolder((RelativeLayout) v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position indexes the Realm results directly, so placeholder rows are real Task records
        // in the same results rather than extra adapter positions.
        final Task task = getData().get(position);
        holder.taskItemTitle.setText(task.getTitle());
        // Builds the label from a string resource plus the count, e.g. the resource text followed
        // by ": 15" for a 15-coin task.
        holder.taskItemCoins.setText(getActivity().getResources().getString(R.string.wife_coins) + ": " + String.valueOf(task.getCoins()));
        holder.taskItemDate.setText(task.getDate());
        // The role code and user are read from the fragment on every bind, so a change there shows
        // on the next rebind; the role comparisons below need a non-null code.
        String choice = activity.getChoiceForAdapter(null);
        final FirebaseUser user = activity.getUser();




        // The popup listener captures this bind's task, so edit and delete act on the task shown
        // when the menu opened; the next bind on this holder replaces the listener.
        holder.buttonMiniMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(view.getContext(), holder.buttonMiniMenu);
                //inflating menu from xml resource
                popup.inflate(R.menu.mini_menu_task);
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Edit opens the fragment's edit dialog directly, while delete gets a
                        // confirmation dialog built by the fragment and shows it here; returning
                        // false reports the click as not consumed.
                        switch (item.getItemId()) {
                            case R.id.mini_menu_edit:

                                activity.editDialog(task.getId());
                                break;
                            case R.id.mini_menu_delete:
                                AlertDialog confirmationDialogBuilder = activity.deleteDialog(task.getId());
                                confirmationDialogBuilder.show();
                                break;
                        }
                        return false;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

        // Holders are recycled, so the prompter views are reset to hidden, the task views to
        // shown and the row's prompter tap cleared first. Otherwise a holder last used for a
        // placeholder row would keep its state on a real task.
        holder.taskPrompterImage.setVisibility(View.GONE);
        holder.taskPrompterTitle.setVisibility(View.GONE);
        holder.taskItemTitle.setVisibility(View.VISIBLE);
        holder.taskItemCoins.setVisibility(View.VISIBLE);
        holder.taskItemDate.setVisibility(View.VISIBLE);
        holder.singleItem.setOnClickListener(null);

        // Id 0 is a placeholder row: every task view and button is hidden, only grey prompter text
        // shows, and a tap anywhere on the row runs the fragment's prompter action.
        if (task.getId() == 0){
            holder.buttonCancleCreator.setVisibility(View.GONE);
            holder.buttonConfirmation.setVisibility(View.GONE);
            holder.buttonCanclePerson.setVisibility(View.GONE);
            holder.buttonMiniMenu.setVisibility(View.GONE);

            holder.taskItemTitle.setVisibility(View.GONE);
            holder.taskItemCoins.setVisibility(View.GONE);
            holder.taskItemDate.setVisibility(View.GONE);
            holder.buttonDone.setVisibility(View.GONE);
            holder.taskPrompterImage.setVisibility(View.GONE);
            holder.taskPrompterTitle.setVisibility(View.VISIBLE);
            holder.taskPrompterTitle.setText(activity.getResources().getString(R.string.prompter_task_user));
            holder.taskPrompterTitle.setTextColor(Color.GRAY);
            holder.singleItem.setOnClickListener((view) -> {
                activity.onClickPromterPrize();
            });


        } else if (task.getId() == 1){
            holder.buttonCancleCreator.setVisibility(View.GONE);
            holder.buttonConfirmation.setVisibility(View.GONE);
            holder.buttonCanclePerson.setVisibility(View.GONE);
            holder.buttonMiniMenu.setVisibility(View.GONE);

            holder.buttonCancleCreator.setVisibility(View.GONE);
            holder.buttonDone.setVisibility(View.GONE);
            holder.buttonConfirmation.setVisibility(View.GONE);
            holder.buttonCanclePerson.setVisibility(View.GONE);
            holder.buttonCancleCreator.setVisibility(View.GONE);
            holder.buttonMiniMenu.setVisibility(View.GONE);
            holder.taskItemTitle.setVisibility(View.GONE);
            holder.taskItemCoins.setVisibility(View.GONE);
            holder.taskItemDate.setVisibility(View.GONE);
            holder.buttonDone.setVisibility(View.GONE);
            holder.taskPrompterTitle.setVisibility(View.VISIBLE);
            holder.taskPrompterImage.setVisibility(View.VISIBLE);
            holder.taskPrompterTitle.setText(activity.getResources().getString(R.string.prompter_task_member));
            holder.taskPrompterImage.setOnClickListener((view) -> {
                activity.onClickPromterPrize();
            });
            holder.singleItem.setOnClickListener((view) -> {
                activity.onClickPromterPrize();
            });

        }
        else {


            // Real task rows: for a husband, the assignee sees Done until the task is marked done
            // and then only cancel-as-person; the creator sees the popup menu and, once the task
            // is done, Confirm and cancel-as-creator; anyone else sees no action buttons.
            if (choice.equals(CHOICE_HUSBAND)) {


                // Person is tested before creator, so a user who both created and was assigned a
                // task gets the assignee buttons and no menu.
                if (task.getPerson().equals(user.getUid())) {
                    holder.buttonMiniMenu.setVisibility(View.GONE);
                    holder.buttonCancleCreator.setVisibility(View.GONE);
                    if (task.isDone()) {
                        holder.buttonCanclePerson.setVisibility(View.VISIBLE);
                        holder.buttonDone.setVisibility(View.GONE);
                        holder.buttonConfirmation.setVisibility(View.GONE);
                    } else {
                        holder.buttonDone.setVisibility(View.VISIBLE);
                        holder.buttonConfirmation.setVisibility(View.GONE);
                        holder.buttonCanclePerson.setVisibility(View.GONE);

                    }

                } else if (task.getCreator().equals(user.getUid())) {
                    holder.buttonMiniMenu.setVisibility(View.VISIBLE);
                    holder.buttonCanclePerson.setVisibility(View.GONE);
                    if (task.isDone()) {
                        holder.buttonDone.setVisibility(View.GONE);
                        holder.buttonConfirmation.setVisibility(View.VISIBLE);
                        holder.buttonCancleCreator.setVisibility(View.VISIBLE);
                    } else {
                        holder.buttonCancleCreator.setVisibility(View.GONE);
                        holder.buttonDone.setVisibility(View.GONE);
                        holder.buttonConfirmation.setVisibility(View.GONE);
                    }

                } else {
                    holder.buttonDone.setVisibility(View.GONE);
                    holder.buttonConfirmation.setVisibility(View.GONE);
                    holder.buttonCanclePerson.setVisibility(View.GONE);
                    holder.buttonCancleCreator.setVisibility(View.GONE);
                    holder.buttonMiniMenu.setVisibility(View.GONE);

                }



            } else if (choice.equals(CHOICE_WIFE)) {

                if (task.getPerson().equals(user.getUid())) {
                    holder.buttonMiniMenu.setVisibility(View.GONE);
                    holder.buttonCancleCreator.setVisibility(View.GONE);
                    if (task.isDone()) {
                        holder.buttonCanclePerson.setVisibility(View.VISIBLE);
                        holder.buttonDone.setVisibility(View.GONE);
                        holder.buttonConfirmation.setVisibility(View.GONE);
                    } else {
                        holder.buttonDone.setVisibility(View.VISIBLE);
                        holder.buttonConfirmation.setVisibility(View.GONE);
                        holder.buttonCanclePerson.setVisibility(View.GONE);

                    }
                } else if (task.getCreator().equals(user.getUid())) {
                    holder.buttonMiniMenu.setVisibility(View.VISIBLE);
                    holder.buttonCanclePerson.setVisibility(View.GONE);
                    if (task.isDone()){
                        holder.buttonDone.setVisibility(View.GONE);
                        holder.buttonConfirmation.setVisibility(View.VISIBLE);
                        holder.buttonCancleCreator.setVisibility(View.VISIBLE);
                    } else {
                        holder.buttonCancleCreator.setVisibility(View.GONE);
                        holder.buttonDone.setVisibility(View.GONE);
                        holder.buttonConfirmation.setVisibility(View.GONE);
                    }

                } else {
                    holder.buttonDone.setVisibility(View.GONE);
                    holder.buttonConfirmation.setVisibility(View.GONE);
                    holder.buttonCanclePerson.setVisibility(View.GONE);
                    holder.buttonCancleCreator.setVisibility(View.GONE);
                    holder.buttonMiniMenu.setVisibility(View.GONE);
                }



            } else if (choice.equals(CHOICE_KID)){
                // Reads the first stored Kid and closes the instance straight away; get(0) needs
                // at least one Kid record in this Realm.
                Realm realm = Realm.getInstance(ChooseRoleActivity.configRealm);
                RealmResults<Kid> resKid = realm.where(Kid.class).findAll();
                Kid kid = resKid.get(0);
                realm.close();
                if (task.getPerson().equals(user.getUid())) {
                    holder.buttonMiniMenu.setVisibility(View.GONE);
                    if (task.isDone()) {
                        holder.buttonCanclePerson.setVisibility(View.VISIBLE);
                        holder.buttonDone.setVisibility(View.GONE);
                        holder.buttonConfirmation.setVisibility(View.GONE);
                    } else {
                        holder.buttonDone.setVisibility(View.VISIBLE);
                        holder.buttonConfirmation.setVisibility(View.GONE);
                        holder.buttonCanclePerson.setVisibility(View.GONE);

                    }
                } else {
                    holder.buttonDone.setVisibility(View.GONE);
                    holder.buttonConfirmation.setVisibility(View.GONE);
                    holder.buttonCancleCreator.setVisibility(View.GONE);
                    holder.buttonCanclePerson.setVisibility(View.GONE);
                    holder.buttonMiniMenu.setVisibility(View.GONE);

                }

            }

            // These listeners are attached to every real-task row whatever the buttons'
            // visibility; each passes the clicked view and the task id to the matching fragment
            // method.
            holder.buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.taskDone(view, task.getId());
                    System.out.print(true);
                }
            });
            holder.buttonConfirmation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.taskConfirmation(view, task.getId());
                    System.out.print(true);
                }
            });
            holder.buttonCanclePerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides itself and Done before the fragment's cancel call, so the row responds
                    // at once instead of waiting for the next bind.
                    holder.buttonCanclePerson.setVisibility(View.GONE);
                    holder.buttonDone.setVisibility(View.GONE);
                    activity.taskCancle(view, task.getId());
                }
            });
            holder.buttonCancleCreator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel-as-creator clears itself and Confirm, then calls the same fragment
                    // cancel method that the assignee's cancel button uses.
                    holder.buttonCancleCreator.setVisibility(View.GONE);
                    holder.buttonConfirmation.setVisibility(View.GONE);
                    activity.taskCancle(view,task.getId());
                }
            });
        }
    }

    /**
     * Looks up every row view once, when the holder is created, so that binds reuse the
     * references; each id must exist in single_task or its field stays null.
     */
    public class ViewHolder extends RealmViewHolder {

        public TextView taskItemTitle, taskItemCoins, taskItemDate, taskPrompterTitle;
        public Button buttonDone, buttonConfirmation, buttonCanclePerson, buttonCancleCreator, buttonMiniMenu;
        public ImageView taskPrompterImage;
        public RelativeLayout singleItem;

        public ViewHolder(RelativeLayout view) {
            super(view);
            taskItemTitle = view.findViewById(R.id.task_title);
            taskItemCoins = view.findViewById(R.id.task_coin);
            taskItemDate = view.findViewById(R.id.textView_task_date);
            buttonDone = view.findViewById(R.id.button_task_complet_husband);
            buttonConfirmation = view.findViewById(R.id.button_task_confirmation_wife);
            buttonCanclePerson = view.findViewById(R.id.button_task_cancle_person);
            buttonCancleCreator = view.findViewById(R.id.button_task_cancle_creator);
            buttonMiniMenu = view.findViewById(R.id.btn_mini_menu_task);
            taskPrompterTitle = view.findViewById(R.id.text_view_task_promter);
            taskPrompterImage = view.findViewById(R.id.image_view_promter_task);
            singleItem = view.findViewById(R.id.single_item_task);
        }

    }

    /**
     * Returns the fragment given to setActivity; the bind uses it for string resources.
     */
    public FragmentTask getActivity() {
        return activity;
    }

    public void setActivity(FragmentTask activity) {
        this.activity = activity;
    }
}
