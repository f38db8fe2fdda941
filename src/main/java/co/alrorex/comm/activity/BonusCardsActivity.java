/*
 * Shows the signed-in user's coupon cards in a pull-to-refresh grid. When started with a loan
 * application id, it lets the user pick one card and hand it back to the caller. Each resume or
 * pull fetches the list through AlrorexApi, parses it into CardBean objects that a TreeSet orders,
 * and swaps them into the shared cards list that BonusCardsGridViewAdapter renders. Ids of loaded
 * cards are saved to per-account preferences on pause and before each pull, and cards found there
 * on the next load lose their new badge. An empty or null application id means browse mode, where
 * card taps do nothing.
 */
package co.alrorex.comm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.util.DateUtil;
import co.alrorex.comm.util.DensityUtil;
import co.alrorex.comm.util.Helper;
import co.alrorex.comm.witget.pullableviews.PullToRefreshLayout;
import co.alrorex.comm.witget.pullableviews.PullableGridView;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own refresh, click and grid item listener, so all three callbacks share the cards
 * list and the mode fields below.
 */
public class BonusCardsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,View.OnClickListener,AdapterView.OnItemClickListener{

    private PullToRefreshLayout ptrl_bonus;
    private PullableGridView pgv_bonus;
    /**
     * The one list instance the adapter holds from onCreate on; it is refilled in place and never
     * replaced, so the adapter keeps seeing the current cards.
     */
    private List<CardBean> cards;
    private BonusCardsGridViewAdapter cardsGridViewAdapter;
    /**
     * Ids read back from preferences at the start of each successful load; null when no account or
     * no stored value exists.
     */
    private List<String> readCardIds;
    /**
     * A non-empty value switches the screen into selection mode; every check also tests for null
     * because the intent extra may be absent.
     */
    private String applicationId = "";
    /**
     * Passed through untouched into the result intent when a card is chosen.
     */
    private double duesAmount = 0d;
    /**
     * Id of a card to show as already checked when the list loads; it is compared as a string
     * against each card's int id, so 42 matches "42".
     */
    private String cardId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_cards);
        // The extras are read once here; getStringExtra yields null for a missing extra, which the
        // mode checks below allow for.
        applicationId = getIntent().getStringExtra("LoanApplicationId");
        duesAmount = getIntent().getDoubleExtra("DuesAmount",0d);
        cardId = getIntent().getStringExtra("CouponId");
        ((TextView) findViewById(R.id.head_title)).setText("我的卡券");
        findViewById(R.id.head_back).setOnClickListener(this);
        // The right header button gets a different label per mode, and onClick branches on the
        // same test.
        if(applicationId !=null && !applicationId.isEmpty()){
            ((TextView) findViewById(R.id.head_right_text)).setText("使用");
        }else{
            ((TextView) findViewById(R.id.head_right_text)).setText("使用规则  ");
        }
        findViewById(R.id.head_right).setOnClickListener(this);
        // The grid never loads more pages, so the load-more footer is hidden and onLoadMore ends
        // at once.
        findViewById(R.id.loadmore_view).setVisibility(View.GONE);
        ptrl_bonus = (PullToRefreshLayout) findViewById(R.id.ptrl_bonus);
        ptrl_bonus.setOnRefreshListener(this);
        pgv_bonus = (PullableGridView) findViewById(R.id.pgv_bonus);
        pgv_bonus.setOnItemClickListener(this);
        // The adapter is given the cards list before it is attached, so getCount never sees a null
        // list.
        cardsGridViewAdapter = new BonusCardsGridViewAdapter(this);
        cards = new ArrayList<CardBean>();
        cardsGridViewAdapter.setDatas(cards);
        pgv_bonus.setAdapter(cardsGridViewAdapter);
    }

    /**
     * Called after every request: an empty list shows a placeholder image as the grid background;
     * otherwise the background is removed and DensityUtil.dip2px of 10 is set as padding on all
     * four sides.
     */
    private void clearListBackground() {
        if (cards.size()<1){
            pgv_bonus.setBackgroundResource(R.drawable.share_none_bg);
        }else{
            pgv_bonus.setBackgroundDrawable(null);
            pgv_bonus.setPadding(
                    DensityUtil.dip2px(getApplicationContext(), 10),
                    DensityUtil.dip2px(getApplicationContext(), 10),
                    DensityUtil.dip2px(getApplicationContext(), 10),
                    DensityUtil.dip2px(getApplicationContext(), 10));
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Saving before reloading marks every card loaded before the pull as read, so each comes
        // back without the new badge.
        saveReadCards();
        getCouponsList(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads the list, with no pull gesture to finish.
        getCouponsList(false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Persisting here records the cards loaded during this visit before the activity leaves
        // the foreground.
        saveReadCards();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        ptrl_bonus.loadmoreFinish(0);
    }

    /**
     * Returns null rather than an empty list when no account is stored or nothing was saved, so
     * callers must null-check. Example: a stored value "[12, 7]" becomes "12, 7" and then the list
     * ["12", "7"].
     */
    private List<String> getReadCards(){
        List<String> readCardIds = null;
        // Read ids live in a preferences file named after the account's mobile value, so each
        // account keeps its own set.
        String account = this.getSharedPreferences("userinfo", 0).getString("X-User-Mobile", null);
        if (account != null) {
            SharedPreferences sp = this.getSharedPreferences(account,0);
            String readCards = sp.getString("Read", null);
            if(readCards != null && !readCards.isEmpty()){
                // Stored as List.toString(): strip the brackets and split on ", "
                readCards = readCards.substring(1,readCards.length()-1);
                readCardIds = new ArrayList<String>();
                Collections.addAll(readCardIds,readCards.split(", "));
            }
        }
        return readCardIds;
    }


    /**
     * Writes the ids of all currently loaded cards, not only those scrolled into view, as
     * List.toString, for example "[12, 7]", the format getReadCards parses. With no cards it
     * stores "[]", which reads back as a single empty id that matches no card. Nothing is written
     * when no account is stored.
     */
    private void saveReadCards(){
        List<String> cardIds = new ArrayList<String>();
        for(CardBean cardBean:cards){
            cardIds.add(String.valueOf(cardBean.getId()));
        }
        String account = this.getSharedPreferences("userinfo", 0).getString("X-User-Mobile", null);
        if (account != null) {
            SharedPreferences sp = this.getSharedPreferences(account,0);
            SharedPreferences.Editor et = sp.edit();
            et.putString("Read", cardIds.toString());
            // commit writes synchronously, so the ids are stored before the reload that follows in
            // onRefresh reads them.
            et.commit();
        }
    }

    /**
     * isRefresh tells endToReceive whether a pull gesture is waiting to be closed; onResume passes
     * false and onRefresh passes true.
     */
    private void getCouponsList(final boolean isRefresh) {
        // The same applicationId that selects the screen mode is sent with the request.
        AlrorexApi.getCouponsListV3(applicationId, new JSONArrayProcessor(this) {
            // Kept on this anonymous processor so endToReceive can dismiss the dialog that
            // beginToReceive opened.
            private ProgressDialog requestDialog;

            @Override
            public void beginToReceive() {
                super.beginToReceive();
                requestDialog = Helper.getCommonProgressDialog(BonusCardsActivity.this, null);
                requestDialog.show();
            }

            @Override
            public void success(JSONArray json) throws Exception {
                // The list is cleared only once all data has been parsed, so a failed request
                // leaves the previous cards in place.
                readCardIds = getReadCards();
                // A TreeSet sorts cards through CardBean.compareTo as they are added, and drops
                // any card comparing equal to one already present, meaning the same status, read
                // state, expiry time and id.
                Set<CardBean> cardset = new TreeSet<CardBean>();
                for (int x = 0; x < json.length(); x++) {
                    JSONObject originData = json.getJSONObject(x);
                    CardBean cardMap = new CardBean();
                    // getInt, getDouble and getString throw JSONException when a key is missing,
                    // so one bad entry stops the loop before cards.clear runs.
                    cardMap.setId(originData.getInt("id"));
                    cardMap.setAmount(originData.getDouble("amount"));
                    cardMap.setStartTime(originData.getString("started_at"));
                    cardMap.setExpiredTime(originData.getString("expired_at"));
                    cardMap.setStatus(originData.getString("status"));
                    cardMap.setType(originData.getString("amount_type"));
                    cardMap.setDescription(originData.getString("description"));
                    // In selection mode an enabled card stores the deduction shown when it is
                    // checked, turned into text by concatenation so 12.5 becomes "12.5"; any other
                    // card stores tips, shown as a toast when tapped. In browse mode neither field
                    // is read.
                    if(applicationId!=null && !applicationId.isEmpty() && cardMap.getStatus().equals("enabled")){
                        cardMap.setDeduct_amount("" + originData.getDouble("deduct_amount"));
                    }else if(applicationId!=null && !applicationId.isEmpty()){
                        cardMap.setTips(originData.getString("tips"));
                    }
                    // Only the first entry of the conditions array is kept as the card's rule
                    // text.
                    cardMap.setConditions(originData.getJSONArray("conditions").getString(0));
                    // Preselects the card whose id came in the CouponId extra.
                    if (String.valueOf(cardMap.getId()).equals(cardId)){
                        cardMap.setChecked(true);
                    }
                    // isNew must be set before the add below, because the TreeSet places each card
                    // by its compareTo keys at insertion and does not re-sort later.
                    if(readCardIds != null &&readCardIds.contains(String.valueOf(cardMap.getId()))){
                        cardMap.setIsNew(false);
                    }
                    cardset.add(cardMap);
                }
                // Clearing and refilling the same list keeps the adapter's reference valid; addAll
                // copies cards in the TreeSet's sorted order.
                cards.clear();
                cards.addAll(cardset);
                cardsGridViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void endToReceive() {
                super.endToReceive();
                // Runs after every request, so the dialog opened in beginToReceive is always
                // closed, the empty-state background is refreshed and a pull gesture is ended.
                requestDialog.dismiss();
                clearListBackground();
                if(isRefresh){
                    ptrl_bonus.refreshFinish(0);
                }

            }
        });

    }

    /**
     * Card model parsed from one JSON entry; its natural order sets the grid order and also the
     * duplicate test of the TreeSet used when loading.
     */
    class CardBean implements Comparable{

        private int id;
        private double  amount;
        private String type;
        private String status;
        private String conditions;
        private String startTime;
        private String expiredTime;
        private String description;
        private String deduct_amount;
        /**
         * Every card starts as new; loading clears this only for ids found among the saved read
         * ids.
         */
        private boolean isNew=true;
        private boolean checked=false;
        private String tips;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Maps status to a sort rank: enabled 0, disabled 1, expired 2, and anything else, such as
         * used, 3, so enabled cards come first.
         */
        public int getStatusInt() {
            return status.equals("enabled")?0:status.equals("disabled")?1:status.equals("expired")?2:3;
        }

        /**
         * Ranks percent as 0, amount as 1 and any other type as 2.
         */
        public int getTypeInt() {
            return type.equals("percent")?0:type.equals("amount")?1:2;
        }

        /**
         * Turns the expiry string into a number via DateUtil.dataToSecond so compareTo can order
         * cards by it.
         */
        public long getExpireTime() {
            return DateUtil.dataToSecond(expiredTime);
        }

        public String getConditions() {
            return conditions;
        }

        public void setConditions(String conditions) {
            this.conditions = conditions;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public void setExpiredTime(String expiredTime) {
            this.expiredTime = expiredTime;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDeduct_amount() {
            return deduct_amount;
        }

        public void setDeduct_amount(String deduct_amount) {
            this.deduct_amount = deduct_amount;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }

        // Order by status, then new cards first, then expiry time, then id
        @Override
        public int compareTo(Object another) {
            CardBean other = (CardBean) another;
            // Example: an enabled, read card (rank 0) sorts before a disabled, new card (rank 1)
            // because status decides first; of two enabled cards where only one is new, the new
            // one comes first whatever their expiry.
            if(this.getStatusInt() != other.getStatusInt()){
                return this.getStatusInt()-other.getStatusInt();
            }else if(this.isNew()!=other.isNew()){
                return this.isNew()?-1:1;
            }else if(this.getExpireTime() != other.getExpireTime()){
                // Earlier expiry sorts first; with equal expiry the lower id comes first.
                return (int)(this.getExpireTime()-other.getExpireTime());
            }else{
                return this.getId()-other.getId();
            }
        }
    }

    /**
     * Binds each CardBean to a recycled grid cell; because cells are reused, every branch of
     * getView sets the visibility of the description, check and badge views again rather than
     * relying on their earlier state.
     */
    class BonusCardsGridViewAdapter extends BaseAdapter{

        private Context mContext;
        /**
         * Set to the activity's cards list, so changes there appear after notifyDataSetChanged.
         */
        private List<CardBean> datas;

        public BonusCardsGridViewAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setDatas(List<CardBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the item id; onItemClick indexes cards by position, not by this
            // id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold;
            // First use of a cell inflates the layout and caches its child views in a ViewHold
            // tag; later reuses read them from the tag instead of searching again.
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_bonus_cards_item,null);
                viewHold = new ViewHold();
                viewHold.rl_grid_bonus_item_root = (LinearLayout) convertView.findViewById(R.id.rl_grid_bonus_item_root);
                viewHold.tv_grid_bonus_item_tips = (TextView) convertView.findViewById(R.id.tv_grid_bonus_item_tips);
                viewHold.tv_grid_bonus_item_bonus = (TextView) convertView.findViewById(R.id.tv_grid_bonus_item_bonus);
                viewHold.tv_grid_bonus_item_type = (TextView) convertView.findViewById(R.id.tv_grid_bonus_item_type);
                viewHold.tv_grid_bonus_item_type_name = (TextView) convertView.findViewById(R.id.tv_grid_bonus_item_type_name);
                viewHold.tv_grid_bonus_item_ruler = (TextView) convertView.findViewById(R.id.tv_grid_bonus_item_ruler);
                viewHold.tv_grid_bonus_item_description = (TextView) convertView.findViewById(R.id.tv_grid_bonus_item_description);
                viewHold.tv_grid_bonus_item_limit = (TextView) convertView.findViewById(R.id.tv_grid_bonus_item_limit);
                viewHold.iv_grid_bonus_item_overdue = (ImageView) convertView.findViewById(R.id.iv_grid_bonus_item_overdue);
                viewHold.iv_grid_bonus_item_check = (ImageView) convertView.findViewById(R.id.iv_grid_bonus_item_check);
                convertView.setTag(viewHold);
            }else{
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.tv_grid_bonus_item_ruler.setText(datas.get(position).getConditions());
            // The validity line joins the start and expiry strings as received with fixed text.
            viewHold.tv_grid_bonus_item_limit.setText("有效期 "+datas.get(position).getStartTime()+"至"+datas.get(position).getExpiredTime());
            viewHold.tv_grid_bonus_item_tips.setText(datas.get(position).getDescription());
            // Percent amounts are multiplied by 100 and printed with no decimals, so 0.5 shows as
            // 50 with a percent sign; amount cards print the value with no decimals, so 20.0 shows
            // as 20.
            if(datas.get(position).getType().equals("percent")){
                viewHold.tv_grid_bonus_item_bonus.setText(String.format("%.0f",(100*datas.get(position).getAmount())));
                viewHold.tv_grid_bonus_item_type.setText("%");
                viewHold.tv_grid_bonus_item_type_name.setText("免息卡");
            }else if(datas.get(position).getType().equals("amount")){
                viewHold.tv_grid_bonus_item_bonus.setText(String.format("%.0f",datas.get(position).getAmount()));
                viewHold.tv_grid_bonus_item_type.setText("元");
                viewHold.tv_grid_bonus_item_type_name.setText("红包");
            }
            // A checked card shows its check mark; the deduction text appears only for percent
            // cards, using the deduct_amount filled in during loading.
            if (datas.get(position).isChecked()){
                viewHold.tv_grid_bonus_item_description.setVisibility(View.VISIBLE);
                if(datas.get(position).getType().equals("percent")){
                    viewHold.tv_grid_bonus_item_description.setVisibility(View.VISIBLE);
                    viewHold.tv_grid_bonus_item_description.setText("减免"+datas.get(position).getDeduct_amount()+"元");
                }else{
                    viewHold.tv_grid_bonus_item_description.setVisibility(View.INVISIBLE);
                }
                viewHold.iv_grid_bonus_item_check.setVisibility(View.VISIBLE);
            }else{
                viewHold.tv_grid_bonus_item_description.setVisibility(View.INVISIBLE);
                viewHold.iv_grid_bonus_item_check.setVisibility(View.INVISIBLE);
            }

            // Expired cards are greyed and show the overdue image; used and disabled cards are
            // greyed with no badge; other statuses take the colours and background of their type.
            if (datas.get(position).getStatus().equals("expired")) {
                viewHold.tv_grid_bonus_item_ruler.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.tv_grid_bonus_item_tips.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.tv_grid_bonus_item_bonus.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.tv_grid_bonus_item_type.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.tv_grid_bonus_item_type_name.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.iv_grid_bonus_item_overdue.setImageResource(R.drawable.grid_item_overdue);
                viewHold.iv_grid_bonus_item_overdue.setVisibility(View.VISIBLE);
                viewHold.rl_grid_bonus_item_root.setBackgroundResource(R.drawable.grid_bg_disable);
            } else if (datas.get(position).getStatus().equals("used") || datas.get(position).getStatus().equals("disabled")){
                viewHold.tv_grid_bonus_item_ruler.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.tv_grid_bonus_item_tips.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.tv_grid_bonus_item_bonus.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.tv_grid_bonus_item_type.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.tv_grid_bonus_item_type_name.setTextColor(getResources().getColor(R.color.text_grey));
                viewHold.iv_grid_bonus_item_overdue.setVisibility(View.GONE);
                viewHold.rl_grid_bonus_item_root.setBackgroundResource(R.drawable.grid_bg_disable);
            }else{

                if (datas.get(position).getType().equals("percent")) {
                    viewHold.tv_grid_bonus_item_ruler.setTextColor(getResources().getColor(R.color.text_card_percent));
                    viewHold.tv_grid_bonus_item_tips.setTextColor(getResources().getColor(R.color.text_card_percent));
                    viewHold.tv_grid_bonus_item_bonus.setTextColor(getResources().getColor(R.color.text_card_percent));
                    viewHold.tv_grid_bonus_item_type.setTextColor(getResources().getColor(R.color.text_card_percent));
                    viewHold.tv_grid_bonus_item_type_name.setTextColor(getResources().getColor(R.color.text_card_percent));
                    viewHold.rl_grid_bonus_item_root.setBackgroundResource(R.drawable.grid_bg_per);
                } else if (datas.get(position).getType().equals("amount")) {
                    viewHold.tv_grid_bonus_item_ruler.setTextColor(getResources().getColor(R.color.text_red3));
                    viewHold.tv_grid_bonus_item_tips.setTextColor(getResources().getColor(R.color.text_red3));
                    viewHold.tv_grid_bonus_item_bonus.setTextColor(getResources().getColor(R.color.text_red3));
                    viewHold.tv_grid_bonus_item_type.setTextColor(getResources().getColor(R.color.text_red3));
                    viewHold.tv_grid_bonus_item_type_name.setTextColor(getResources().getColor(R.color.text_red3));
                    viewHold.rl_grid_bonus_item_root.setBackgroundResource(R.drawable.grid_bg_amo);
                }

                // The new badge reuses the overdue image view and is shown only in browse mode.
                if(datas.get(position).isNew()){
                    if(applicationId!=null && !applicationId.isEmpty()){
                        viewHold.iv_grid_bonus_item_overdue.setVisibility(View.GONE);
                    }else{
                        viewHold.iv_grid_bonus_item_overdue.setVisibility(View.VISIBLE);
                        viewHold.iv_grid_bonus_item_overdue.setImageResource(R.drawable.grid_item_new);
                    }
                }else{
                    viewHold.iv_grid_bonus_item_overdue.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Holds a cell's child views so getView can rebind them without repeated lookups.
         */
        class ViewHold{
            LinearLayout rl_grid_bonus_item_root;
            TextView tv_grid_bonus_item_tips;
            TextView tv_grid_bonus_item_bonus;
            TextView tv_grid_bonus_item_type;
            TextView tv_grid_bonus_item_type_name;
            TextView tv_grid_bonus_item_ruler;
            TextView tv_grid_bonus_item_description;
            TextView tv_grid_bonus_item_limit;
            ImageView iv_grid_bonus_item_overdue;
            ImageView iv_grid_bonus_item_check;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                onBackPressed();
                break;
            // In selection mode the right button returns the first checked card; onItemClick
            // allows at most one, so that is the user's pick.
            case R.id.head_right:
                if (applicationId!=null && !applicationId.isEmpty()){
                    // These locals shadow the cardId field, which only holds the preselected id.
                    String cardId = null;
                    String cardType = null;
                    for (CardBean cardBean:cards){
                        if(cardBean.isChecked()){
                            cardId = String.valueOf(cardBean.getId());
                            cardType = cardBean.getType();
                            break;
                        }
                    }
                    Intent returnIntent = new Intent();
                    // With nothing checked a toast is shown and the activity stays open with no
                    // result set.
                    if (cardId==null || cardType ==null){
                        Helper.showToast(v.getContext(),"亲，请至少选择一张卡券哦~");
                        return;
                    }

                    returnIntent.putExtra("cardId", cardId);
                    returnIntent.putExtra("cardType", cardType);
                    // The caller gets back the card id as a string, its type and the DuesAmount it
                    // passed in, with RESULT_OK.
                    returnIntent.putExtra("DuesAmount", duesAmount);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }else{
                    // In browse mode the same button opens the usage rules page in
                    // WebviewActivity.
                    Intent intent = new Intent(this, WebviewActivity.class);
                    intent.putExtra(WebviewActivity.WEBTITLE, "使用规则");
                    intent.putExtra(WebviewActivity.WEBLINK, getString(R.string.url_card_instructions));
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps matter only in selection mode. Tapping an enabled card toggles it and unchecks
        // every other card, so at most one stays checked: tapping card 2 while card 0 is checked
        // leaves only card 2 checked, and tapping card 2 again leaves none. Tapping a card with
        // any other status changes nothing and shows its tips.
        if(applicationId!=null && !applicationId.isEmpty()){
            if(cards.get(position).getStatus().equals("enabled")){
                for(int x=0;x<cards.size();x++){
                    CardBean cardBean = cards.get(x);
                    if(x == position && cardBean.getStatus().equals("enabled")){
                        cards.get(x).setChecked(!cards.get(x).isChecked());
                    }else{
                        cards.get(x).setChecked(false);
                    }
                }
            }else{
                Helper.showToast(this, cards.get(position).getTips());
            }
            // Redraws after either branch so the check marks match the list.
            cardsGridViewAdapter.notifyDataSetChanged();
        }
    }
}
