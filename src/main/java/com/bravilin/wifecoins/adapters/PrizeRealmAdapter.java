/*
 * Binds stored prizes to rows of a list, one row per prize, and routes every tap on a row back to
 * the owning prize fragment. For each row, onBindViewHolder reads the prize at that position, asks
 * the fragment for the current role code and signed-in user, then picks a layout: a prompt row for
 * id 0, or a titled row whose buttons depend on whether the user owns the prize and on the prize's
 * accept code. The two setView methods hold that accept-code-to-visibility mapping. The fragment
 * must be supplied through setActivity before any row is bound.
 */
package com.bravilin.wifecoins.adapters;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.bravilin.wifecoins.GlideApp;
import com.bravilin.wifecoins.PrizeList.fragments.FragmentPrize;
import com.bravilin.wifecoins.R;
import com.bravilin.wifecoins.models.Realm.Kid;
import com.bravilin.wifecoins.models.Realm.Prize;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

/**
 * Row adapter over Prize results; every action a row offers is delegated to the FragmentPrize held
 * in activity, so the adapter itself writes nothing to the data.
 */
public class PrizeRealmAdapter extends RealmRecyclerViewAdapter<Prize, PrizeRealmAdapter.ViewHolder> {

    private static final String TAG = PrizeRealmAdapter.class.getSimpleName();
    /**
     * Role codes, compared with the string the fragment returns from setVisibilityForButtons on
     * each bind.
     */
    private static final String CHOICE_HUSBAND = "0";
    private static final String CHOICE_WIFE = "1";
    private static final String CHOICE_KID = "2";
    /**
     * Accept-state codes, compared with prize.getAccept(); they are strings, so a match needs the
     * exact text, such as "4" for an accepted prize.
     */
    private static final String PRIZE_CREATED = "0";
    private static final String PRIZE_DENY = "1";
    private static final String PRIZE_BID = "2";
    private static final String PRIZE_FINALBID = "3";
    private static final String PRIZE_ACCEPTED = "4";
    private static final String PRIZE_FINALBID_SENT = "5";
    private static final String STR_KID = "Kid";
    private static final String STR_WIFE = "Wife";
    private static final String STR_HUSBAND = "Husband";
    /**
     * Required before the first bind: onBindViewHolder, the listeners and the setView methods all
     * reach resources, context and actions through this fragment.
     */
    private FragmentPrize activity;
    /**
     * Reassigned from the fragment on every bind; its uid decides whether a prize is shown as the
     * user's own.
     */
    private FirebaseUser user;
    int selected_position = -1;
    /**
     * Opened only in the kid branch of onBindViewHolder and closed again right after one query.
     */
    private Realm realm;
    /**
     * Keeps the most recently inflated row; each call to onCreateViewHolder overwrites it.
     */
    private View v;

    /**
     * The results are handed to the base adapter, and onBindViewHolder reads them back by position
     * through getData().
     */
    public PrizeRealmAdapter(RealmResults<Prize> realmReasults) {
        super(realmReasults, true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout's parameters resolve.
        v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.single_prize, parent, false);
        // The cast requires the root of single_prize to be a RelativeLayout, or the row cannot be
        // created.
        ViewHolder vh = new ViewHolder((RelativeLayout) v);
        return vh;
    }

    @Override
    public void onBindViewHolder(PrizeRealmAdapter.ViewHolder holder, final int position) {
        // Reads the prize for this slot from the adapter's results; position follows the order of
        // those results.
        Prize prize = getData().get(position);
        // Fetched on every bind, so a change of role in the fragment shows up as rows are rebound;
        // the value is compared with the role codes above.
        String choice = getActivity().setVisibilityForButtons();

        user = activity.getUser();

        // Set for every row, including the prompt row, where the button is later hidden so the
        // listener cannot fire there.
        holder.buttonMiniMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchoring to the row's own button makes the menu open beside the row that was
                // tapped.
                PopupMenu popupMenu = new PopupMenu(view.getContext(), holder.buttonMiniMenu);
                popupMenu.inflate(R.menu.mini_menu_prize);
                // A kid does not edit prize prices, so the edit entry is hidden for the kid code.
                if (choice.equals(CHOICE_KID)) {
                    Menu menu = popupMenu.getMenu();
                    MenuItem menuItem = menu.findItem(R.id.mini_menu_edit);
                    menuItem.setVisible(false);
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each handled entry hands the prize id to the fragment, which performs
                        // the change; returning true marks the click as consumed.
                        switch (item.getItemId()) {
                            case R.id.mini_menu_edit:
                                activity.editDialog(prize.getId());
                                return true;
                            // The image entry starts the fragment's permission step for this prize
                            // id rather than opening a picker directly.
                            case R.id.btn_mini_menu_set_image:
                                activity.gettingPermissionForImage(prize.getId());
                                return true;
                            case R.id.mini_menu_delete:
                                // The fragment builds the confirmation dialog for this id; the
                                // adapter only shows it.
                                AlertDialog confirmationDialogBuilder = activity.deleteDialog(prize.getId());
                                confirmationDialogBuilder.show();
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
            }
        });


        // Id 0 marks the prompt row, which asks the user to add a prize; every action, title and
        // cost view is hidden and only the prompt text and default picture remain.
        if (prize.getId() == 0) {
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
            holder.buttonMiniMenu.setVisibility(View.GONE);
            holder.buttonNewOfferParent.setVisibility(View.GONE);
            holder.acceptance.setVisibility(View.GONE);
            holder.prizeItemCoins.setVisibility(View.GONE);
            holder.prizeItemTitle.setVisibility(View.GONE);
            holder.promterTitile.setVisibility(View.VISIBLE);

            holder.promterTitile.setText(getActivity().getResources().getString(R.string.promter_add_prize));
            holder.promterTitile.setTextColor(activity.getResources().getColor(R.color.appBarColor));

            holder.imageView.setVisibility(View.VISIBLE);
            // Made clickable so the picture forwards its tap; rows with real prizes set this back
            // to false.
            holder.imageView.setClickable(true);

            // Glide loads the bundled picture into the row, cropped to fill the image view.
            GlideApp.with(getActivity().getContext())
                    .load(R.drawable.prizes_nagrody)
                    .centerCrop()
                    .into(holder.imageView);

            // The picture and the whole row lead to the same prompt action, so a tap anywhere on
            // the row works.
            holder.imageView.setOnClickListener(view -> {
                activity.onClickPromterPrize();
            });

            holder.singleItem.setOnClickListener(view -> {
                activity.onClickPromterPrize();
            });

        } else {
            // A holder recycled from the prompt row gets its title and cost back, loses the
            // prompt text and no longer opens the prompt on a tap.
            holder.prizeItemTitle.setVisibility(View.VISIBLE);
            holder.prizeItemCoins.setVisibility(View.VISIBLE);
            holder.promterTitile.setVisibility(View.GONE);
            holder.singleItem.setOnClickListener(null);

            holder.prizeItemTitle.setText(prize.getTitle());
            // Builds the cost line from the coins string resource and the prize's coin count; with
            // 25 coins it reads as that string followed by ": 25".
            holder.prizeItemCoins.setText(getActivity().getResources().getString(R.string.wife_coins) + ": " + String.valueOf(prize.getCoins()));

            // A stored image string is handed to Glide as given; a null image falls back to the
            // bundled picture below.
            if (prize.getImage() != null) {
                Uri uriFromPath = Uri.parse(prize.getImage());
                holder.imageView.setVisibility(View.VISIBLE);
                // Not clickable, so a holder reused from the prompt row no longer sends taps on
                // the picture to the prompt action.
                holder.imageView.setClickable(false);
                GlideApp.with(getActivity().getContext())
                        .load(prize.getImage())
                        .into(holder.imageView);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setClickable(false);
                GlideApp.with(getActivity().getContext())
                        .load(R.drawable.prizes_nagrody)
                        .centerCrop()
                        .into(holder.imageView);
            }

            // The husband and wife codes behave the same: a prize whose person equals the
            // signed-in uid gets the owner layout, any other prize gets the member layout.
            if (choice.equals(CHOICE_HUSBAND) && prize.getId() != 0) {
                // The person field is compared with equals, so a prize with a null person fails
                // here rather than falling through to the member layout.
                if (prize.getPerson().equals(user.getUid())) {
                    setViewForYourItem(prize, holder);
                } else {
                    setViewForMemberItem(prize, holder);
                }
            } else if (choice.equals(CHOICE_WIFE) && prize.getId() != 0) {
                if (prize.getPerson().equals(user.getUid())) {
                    setViewForYourItem(prize, holder);
                } else {
                    setViewForMemberItem(prize, holder);
                }
            } else if (choice.equals(CHOICE_KID) && prize.getId() != 0) {
                // Opens a Realm with the configuration held by ChooseRoleActivity and looks up the
                // Kid whose id is the signed-in uid.
                realm = Realm.getInstance(ChooseRoleActivity.configRealm);
                RealmResults<Kid> whereKid = realm.where(Kid.class).equalTo("id", user.getUid()).findAll();
                // Takes the first match; if no Kid row has this uid, get(0) throws and the row is
                // not bound.
                Kid kid = whereKid.get(0);
                // Closed right after the lookup; the prize being bound comes from the adapter's
                // results, not from this instance.
                realm.close();
                // A kid's own prize uses the same owner layout as the parents; anyone else's prize
                // shows no actions at all.
                if (prize.getPerson().equals(user.getUid())) {
                    setViewForYourItem(prize, holder);
                } else {
                    holder.prizeItemInforamtion.setVisibility(View.GONE);
                    holder.buttonBuy.setVisibility(View.GONE);
                    holder.buyText.setVisibility(View.GONE);
                    holder.buttonCancle.setVisibility(View.GONE);
                    holder.buttonConfirm.setVisibility(View.GONE);
                    holder.buttonMiniMenu.setVisibility(View.GONE);
                    holder.buttonNewOfferParent.setVisibility(View.GONE);
                    holder.acceptance.setVisibility(View.GONE);

                    // The only thing a kid sees on another member's prize is the bought notice,
                    // and only once it is bought.
                    if (prize.isBought()) {
                        holder.prizeItemInforamtion.setText(getActivity().getResources().getString(R.string.bought));
                        holder.prizeItemInforamtion.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Listeners are set again on every bind so that they capture this row's prize; a
            // recycled holder would otherwise act on the id of the prize it showed before.
            holder.buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment reports whether the purchase went through; only then is the buy
                    // button hidden at once, without waiting for a rebind.
                    boolean isChange = activity.buyPrize(view, prize.getId());
                    if (isChange) {
                        holder.buttonBuy.setVisibility(View.GONE);
                    }
                }
            });
            holder.buttonConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Confirmation of receipt is left wholly to the fragment, which gets the
                    // tapped view and the prize id.
                    activity.ConfirmReceptionOfPrize(view, prize.getId());
                }
            });
            holder.buttonCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Both buttons are hidden before the fragment is called, so the row cannot be
                    // confirmed or cancelled a second time while the fragment handles the cancel.
                    holder.buttonCancle.setVisibility(View.GONE);
                    holder.buttonConfirm.setVisibility(View.GONE);
                    activity.cancleBuyingPrize(view, prize.getId());
                }
            });
            holder.buttonNewOfferParent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Sends a new offer for this prize through the fragment; the button is visible
                    // only in the states chosen by the setView methods.
                    activity.sentOffer(view, prize.getId());
                }
            });
        }
    }

    /**
     * Looks up each child view of a row once, so binding sets text and visibility without
     * searching the layout again.
     */
    public class ViewHolder extends RealmViewHolder {
        public TextView prizeItemTitle;
        public TextView prizeItemCoins;
        public TextView prizeItemInforamtion;
        public TextView buyText;
        public TextView acceptance;
        public Button buttonBuy;
        public Button buttonConfirm;
        public Button buttonCancle;
        public ImageView imageView;
        public Button buttonMiniMenu;
        public Button buttonNewOfferParent;
        public TextView promterTitile;
        public RelativeLayout singleItem;


        /**
         * The container is the inflated root of single_prize; if an id is missing from that
         * layout, findViewById leaves the matching field null.
         */
        public ViewHolder(RelativeLayout container) {
            super(container);

            this.prizeItemTitle = container.findViewById(R.id.prize_title);
            this.prizeItemCoins = container.findViewById(R.id.prize_cost);
            this.prizeItemInforamtion = container.findViewById(R.id.prize_information);
            this.buyText = container.findViewById(R.id.textview_button_buy);
            this.acceptance = container.findViewById(R.id.prize_accept);
            this.buttonBuy = container.findViewById(R.id.button_prize_buy_husband);
            this.buttonConfirm = container.findViewById(R.id.button_prize_confirm_husband);
            this.buttonCancle = container.findViewById(R.id.button_prize_cancle);
            this.imageView = container.findViewById(R.id.imageview_prize);
            this.buttonMiniMenu = container.findViewById(R.id.btn_mini_menu_prize);
            this.buttonNewOfferParent = container.findViewById(R.id.btn_prize_new_offer_parent);
            this.promterTitile = container.findViewById(R.id.prompter_prize);
            this.singleItem = container.findViewById(R.id.single_item_prize);
        }
    }

    /**
     * Returns the fragment passed to setActivity; it is null until that call.
     */
    public FragmentPrize getActivity() {
        return activity;
    }

    /**
     * Must be called before the RecyclerView binds rows, since binding reads this field without a
     * null check.
     */
    public void setActivity(FragmentPrize activity) {
        this.activity = activity;
    }

    /**
     * Owner layout: the accept code picks the status text and buttons. Accepted and bought shows
     * the menu, cancel and confirm; accepted and not bought shows buy; created and final bid show
     * the awaiting-acceptance text; bid and final bid sent show the offer text with the new-offer
     * button; deny shows the not-accepted text in red. The menu stays visible in every state. A
     * code outside these six matches no branch, so the holder keeps whatever it showed for its
     * previous prize, and a null code throws at the first equals.
     */
    public void setViewForYourItem(Prize prize, PrizeRealmAdapter.ViewHolder holder) {
        if (prize.getAccept().equals(PRIZE_ACCEPTED)) {
            if (prize.isBought()) {
                holder.buttonMiniMenu.setVisibility(View.VISIBLE);
                holder.buttonCancle.setVisibility(View.VISIBLE);
                holder.buttonConfirm.setVisibility(View.VISIBLE);
                // The bought text is filled in but kept hidden here, while cancel and confirm let
                // the owner settle the purchase.
                holder.prizeItemInforamtion.setText(getActivity().getResources().getString(R.string.bought));
                holder.prizeItemInforamtion.setVisibility(View.GONE);
                holder.buttonBuy.setVisibility(View.GONE);
                holder.buyText.setVisibility(View.GONE);
                holder.buttonNewOfferParent.setVisibility(View.GONE);
                holder.acceptance.setVisibility(View.GONE);

            } else {
                holder.buttonMiniMenu.setVisibility(View.VISIBLE);
                holder.buttonBuy.setVisibility(View.VISIBLE);
                holder.buyText.setVisibility(View.VISIBLE);
                holder.prizeItemInforamtion.setVisibility(View.GONE);
                holder.buttonCancle.setVisibility(View.GONE);
                holder.buttonConfirm.setVisibility(View.GONE);
                holder.acceptance.setVisibility(View.GONE);
                holder.buttonNewOfferParent.setVisibility(View.GONE);
            }
        } else if (prize.getAccept().equals(PRIZE_CREATED)) {
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_awaitingAcceptance));
            // ContextCompat resolves the colour against the fragment's context, so the status text
            // is tinted the same in every state except deny.
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.appBarColor));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.VISIBLE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
            holder.buttonNewOfferParent.setVisibility(View.GONE);
        } else if (prize.getAccept().equals(PRIZE_BID)) {
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_offer));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.appBarColor));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.VISIBLE);
            // A bid on the owner's own prize is answered from this row, so the new-offer button
            // appears together with the offer text.
            holder.buttonNewOfferParent.setVisibility(View.VISIBLE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        } else if (prize.getAccept().equals(PRIZE_FINALBID)) {
            // A final bid reads to the owner the same as a freshly created prize, waiting on the
            // other side, and offers no reply button.
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_awaitingAcceptance));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.appBarColor));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.VISIBLE);
            holder.buttonNewOfferParent.setVisibility(View.GONE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        } else if (prize.getAccept().equals(PRIZE_FINALBID_SENT)) {
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_offer));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.appBarColor));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.VISIBLE);
            holder.buttonNewOfferParent.setVisibility(View.VISIBLE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        } else if (prize.getAccept().equals(PRIZE_DENY)) {
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_notaccepted));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.colorRed));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.VISIBLE);
            holder.buttonNewOfferParent.setVisibility(View.GONE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * Member layout for a prize owned by someone else: the menu is hidden in every state, so only
     * the owner can edit, change the image or delete. Created and final bid show the new-offer
     * button; bid and final bid sent show the offer-sent text with no buttons; deny shows the
     * not-accepted text in red. An unknown code leaves the holder unchanged, as in the owner
     * layout.
     */
    public void setViewForMemberItem(Prize prize, PrizeRealmAdapter.ViewHolder holder) {
        if (prize.getAccept().equals(PRIZE_ACCEPTED)) {
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
            holder.buttonMiniMenu.setVisibility(View.GONE);
            holder.buttonNewOfferParent.setVisibility(View.GONE);
            holder.acceptance.setVisibility(View.GONE);
            // An accepted prize owned by another member offers no actions, only the bought notice
            // once it is bought.
            if (prize.isBought()) {
                holder.prizeItemInforamtion.setText(getActivity().getResources().getString(R.string.bought));
                holder.prizeItemInforamtion.setVisibility(View.VISIBLE);
            }
        } else if (prize.getAccept().equals(PRIZE_CREATED)) {
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_awaitingAcceptance));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.appBarColor));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.GONE);
            // While a prize still awaits acceptance, the other member may answer it with an offer.
            holder.buttonNewOfferParent.setVisibility(View.VISIBLE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        } else if (prize.getAccept().equals(PRIZE_BID)) {
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_offersent));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.appBarColor));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.GONE);
            holder.buttonNewOfferParent.setVisibility(View.GONE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        } else if (prize.getAccept().equals(PRIZE_FINALBID)) {
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_awaitsNewOffer));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.appBarColor));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.GONE);
            // The final-bid state again lets the other member reply with a new offer, under the
            // awaits-new-offer text.
            holder.buttonNewOfferParent.setVisibility(View.VISIBLE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        } else if (prize.getAccept().equals(PRIZE_FINALBID_SENT)) {
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_offersent));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.appBarColor));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.GONE);
            holder.buttonNewOfferParent.setVisibility(View.GONE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        } else if (prize.getAccept().equals(PRIZE_DENY)) {
            // Only the colour changes for a denied prize; red sets it apart from the appBarColor
            // used by every other status.
            holder.acceptance.setText(getActivity().getResources().getString(R.string.prize_notaccepted));
            holder.acceptance.setTextColor(ContextCompat.getColor(getActivity().getContext(), R.color.colorRed));
            holder.acceptance.setVisibility(View.VISIBLE);
            holder.buttonMiniMenu.setVisibility(View.GONE);
            holder.buttonNewOfferParent.setVisibility(View.GONE);
            holder.prizeItemInforamtion.setVisibility(View.GONE);
            holder.buttonBuy.setVisibility(View.GONE);
            holder.buyText.setVisibility(View.GONE);
            holder.buttonCancle.setVisibility(View.GONE);
            holder.buttonConfirm.setVisibility(View.GONE);
        }
    }


}
