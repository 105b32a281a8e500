/*
 * Builds one ticket's detail list. Position 0 is a header with the ticket data. The last position
 * is a footer with the pickup code, the masked receiver ID and the sender and receiver contacts.
 * Every position between shows one VIN from the ticket. getItemViewType splits positions by the
 * VIN count, and getView inflates and binds the matching layout with a per-type view holder.
 * Tapping a VIN row's top area expands it and calls getVinDetail, which posts to the server and,
 * on success, fills that row's handover photo, condition image grid and remark. Image taps open
 * ImagePagerActivity with URL lists kept in the holder.
 */
package com.evtetec.carstransporter.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtetec.carstransporter.R;
import com.evtetec.carstransporter.entity.HandleInfo;
import com.evtetec.carstransporter.entity.TicketDetail;
import com.evtetec.carstransporter.entity.VIN;
import com.evtetec.carstransporter.trans.adapter.HistoryCarImgAdapter;
import com.evtetec.carstransporter.trans.getCar.CustomGridView;
import com.evtetec.carstransporter.util.AsyncHttpCilentUtil;
import com.evtetec.carstransporter.util.Util;
import com.evtetec.carstransporter.view.image.ImagePagerActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleAdapter extends BaseAdapter {

    /**
     * Replaced by the ticket's own list in initData; it stays the empty list when the ticket or
     * its list is null.
     */
    private ArrayList<VIN> vins = new ArrayList<VIN>();
    /**
     * Stays 0 unless initData found a list; getCount adds the header and footer rows to it.
     */
    private int count;  //VIN数目
    private Context mContext;
    private TicketDetail detail;
    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1.
     */
    public static final int VALUE_HEAD = 0;
    public static final int VALUE_MIDDLE = 1;
    public static final int VALUE_BOTTOM = 2;
    /**
     * Grid adapter from the latest successful getVinDetail response; it is a single field shared
     * by all rows, so each response replaces it.
     */
    private HistoryCarImgAdapter adapter;   //车况图片Adapter

    public HandleAdapter(Context context, TicketDetail data) {
        detail = data;
        mContext = context;
        // Must run in the constructor, before the list calls getCount, which reads count.
        initData();
    }

    private void initData() {
        if (detail != null && detail.getAutonos() != null) {
            vins = detail.getAutonos();
            count = vins.size();
        }
    }

    @Override
    public int getCount() {
        // One header, one row per VIN, one footer: with 3 VINs this gives 5 rows, positions 0 to
        // 4.
        return count + 2;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than a data object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Holders cache the findViewById lookups and are stored as the inflated view's tag, so a
     * recycled view of the same type reuses them without new lookups.
     */
    class ViewHolderHead {
        TextView carInfo;
        TextView ticketNo;
        TextView ticketDate;
    }

    class ViewHolderBottom {
        TextView code;
        TextView identity;
        TextView sender;
        TextView senderPhone;
        TextView senderCompany;
        TextView senderAdd;
        TextView receiver;
        TextView receiverPhone;
        TextView receiverAdd;
        TextView receiverCompany;
    }

    /**
     * The image URL lists live in the holder, not per VIN, so they follow the view when it is
     * recycled; getVinDetail refills them and the click listeners read them.
     */
    class ViewHolderMiddle {
        ImageView arrow;
        TextView vin;
        SmartImageView handleCarImg;
        CustomGridView carImgGrid;
        TextView remark;
        LinearLayout bottomLayout;
        RelativeLayout topLayout;
        ArrayList<String> imgList = new ArrayList<String>();  //照片List
        ArrayList<String> handleList = new ArrayList<String>();  //交车List
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The list only passes back a recycled view built for the same type, which is why each
        // branch can cast the tag to that type's holder.
        int type = getItemViewType(i);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A final copy of the middle holder, so that the anonymous listeners below can capture it.
        final ViewHolderMiddle holder;
        switch (type) {
            case VALUE_HEAD:
                ViewHolderHead holderHead;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_history_view_head, null);
                    holderHead = new ViewHolderHead();
                    holderHead.carInfo = (TextView) view.findViewById(R.id.car_info);
                    holderHead.ticketNo = (TextView) view.findViewById(R.id.ticket_no);
                    holderHead.ticketDate = (TextView) view.findViewById(R.id.ticket_date);
                    view.setTag(holderHead);
                } else {
                    holderHead = (ViewHolderHead) view.getTag();
                }
                holderHead.carInfo.setText(Util.isEmpty(detail.getCar()) ? "" : detail.getCar() + " 共" + detail.getCount() + "台");
                // For a value laid out as yyyy-MM-dd..., characters 5 to 9 are the MM-dd part that
                // is shown, and characters 0 to 9 are the full date passed to Util.getWeek, so the
                // value needs at least 10 characters.
                holderHead.ticketDate.setText(Util.isEmpty(detail.getDeliveryTime()) ? "" : "交车时间:" + detail.getDeliveryTime().substring(5, 10) + Util.getWeek(detail.getDeliveryTime().substring(0, 10)));
                holderHead.ticketNo.setText(Util.isEmpty(detail.getEntrustNo()) ? "" : "订单号" + detail.getEntrustNo());
                break;
            case VALUE_MIDDLE:
                // The header takes position 1's slot 0, so position 1 maps to VIN index 0.
                final VIN vin = vins.get(i - 1);
                ViewHolderMiddle holderMiddle;
                if (view == null) {
                    view = inflater.inflate(R.layout.item_handle_vin, null);
                    holderMiddle = new ViewHolderMiddle();
                    holderMiddle.vin = (TextView) view.findViewById(R.id.vin);
                    holderMiddle.arrow = (ImageView) view.findViewById(R.id.vin_arrow);
                    holderMiddle.handleCarImg = (SmartImageView) view.findViewById(R.id.handle_car);
                    holderMiddle.carImgGrid = (CustomGridView) view.findViewById(R.id.grid_view);
                    holderMiddle.remark = (TextView) view.findViewById(R.id.remark);
                    holderMiddle.topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
                    holderMiddle.bottomLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
                    view.setTag(holderMiddle);
                } else {
                    holderMiddle = (ViewHolderMiddle) view.getTag();
                }
                holder = holderMiddle;
                // Every bind starts the row collapsed, so an expanded state does not carry over
                // when the view is reused for another position.
                holderMiddle.arrow.setImageResource(R.drawable.green_arrow_up);
                holderMiddle.bottomLayout.setVisibility(View.GONE);
                // getVinDetail compares this position-based tag when a response arrives, to tell
                // whether the holder still shows the same position.
                holderMiddle.bottomLayout.setTag(i + "bottom");
                holderMiddle.arrow.setTag(i + "arrow");
                holderMiddle.topLayout.setTag(i + "top");
                holderMiddle.vin.setText(Util.isEmpty(vin.getAutono()) ? "" : vin.getAutono());
                // The listeners are set anew on every bind, so they close over this position's vin
                // and holder.
                holderMiddle.handleCarImg.setOnClickListener(new View.OnClickListener() {      //交车照片点击监听
                    @Override
                    public void onClick(View view) {
                        // handleList holds the handover photo URL only after a successful
                        // getVinDetail; until then it holds whatever the holder last received.
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtra("image_urls", holder.handleList);
                        intent.putExtra("image_index", 0);
                        mContext.startActivity(intent);
                    }
                });
                /*底部隐藏点击事件*/
                holderMiddle.topLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.bottomLayout.getVisibility() == View.VISIBLE) {
                            holder.arrow.setImageResource(R.drawable.green_arrow_up);
                            holder.bottomLayout.setVisibility(View.GONE);
                        } else {
                            // The row expands at once, before the response arrives; the fetched
                            // detail fills the visible area later, and each expansion sends a
                            // fresh request.
                            getVinDetail(vin.getAutonoId(), holder);
                            holder.arrow.setImageResource(R.drawable.green_arrow_down);
                            holder.bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                /*车况图片点击事件*/
                holderMiddle.carImgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtra("image_urls", holder.imgList);
                        // The grid position is used directly as the starting index into imgList.
                        intent.putExtra("image_index", i);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case VALUE_BOTTOM:
                ViewHolderBottom holderBottom;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_history_view_bottom, null);
                    holderBottom = new ViewHolderBottom();
                    holderBottom.code = (TextView) view.findViewById(R.id.get_car_code);
                    holderBottom.identity = (TextView) view.findViewById(R.id.identity_no);
                    holderBottom.sender = (TextView) view.findViewById(R.id.sender);
                    holderBottom.senderPhone = (TextView) view.findViewById(R.id.sender_phone);
                    holderBottom.senderCompany = (TextView) view.findViewById(R.id.sender_company);
                    holderBottom.senderAdd = (TextView) view.findViewById(R.id.sender_address);
                    holderBottom.receiver = (TextView) view.findViewById(R.id.receiver);
                    holderBottom.receiverPhone = (TextView) view.findViewById(R.id.receiver_phone);
                    holderBottom.receiverAdd = (TextView) view.findViewById(R.id.receiver_address);
                    holderBottom.receiverCompany = (TextView) view.findViewById(R.id.receiver_company);
                    view.setTag(holderBottom);
                } else {
                    holderBottom = (ViewHolderBottom) view.getTag();
                }
                holderBottom.code.setText(Util.isEmpty(detail.getCode()) ? "" : detail.getCode());
                // Shows the first 6 and the last 4 characters with 8 asterisks between them. An
                // 18-character value keeps characters 0 to 5 and 14 to 17, so the value needs at
                // least 6 characters.
                holderBottom.identity.setText(Util.isEmpty(detail.getReceiverCard()) ? "" : detail.getReceiverCard().substring(0, 6) + "********" +
                        detail.getReceiverCard().subSequence(detail.getReceiverCard().length() - 4, detail.getReceiverCard().length()));
                holderBottom.sender.setText(Util.isEmpty(detail.getSender()) ? "" : detail.getSender());
                holderBottom.senderPhone.setText(Util.isEmpty(detail.getSenderMobile()) ? "" : detail.getSenderMobile());
                holderBottom.senderCompany.setText(Util.isEmpty(detail.getSenderCompany()) ? "" : detail.getSenderCompany());
                // The place name is prepended only when the sender address itself is non-empty;
                // the receiver address below follows the same rule.
                holderBottom.senderAdd.setText(Util.isEmpty(detail.getSenderAddress()) ? "" : detail.getFromPlace() + detail.getSenderAddress());
                holderBottom.receiver.setText(Util.isEmpty(detail.getReceiver()) ? "" : detail.getReceiver());
                holderBottom.receiverPhone.setText(Util.isEmpty(detail.getReceiverMobile()) ? "" : detail.getReceiverMobile());
                holderBottom.receiverCompany.setText(Util.isEmpty(detail.getReceiverCompany()) ? "" : detail.getReceiverCompany());
                holderBottom.receiverAdd.setText(Util.isEmpty(detail.getReceiverAddress()) ? "" : detail.getDestPlace() + detail.getReceiverAddress());
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three VALUE_ constants, so that the list keeps a separate recycle pool
        // for each type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // With count 3, position 0 is the header, position 4 is the footer and positions 1 to 3
        // are VIN rows; with count 0, position 1 is the footer.
        if (position == 0) {
            type = VALUE_HEAD;
        } else if (position == count + 1) {
            type = VALUE_BOTTOM;
        } else {
            type = VALUE_MIDDLE;
        }
        return type;
    }

    /**
     * 获取VIN交车详情
     */
    private void getVinDetail(String autonoId, final ViewHolderMiddle holder) {
        // The request sends the VIN id together with the fixed status "complete".
        AsyncHttpClient client = AsyncHttpCilentUtil.getInstance(mContext);
        RequestParams params = new RequestParams();
        params.put("autonoId", autonoId);
        params.put("status", "complete");
        // Captured when the request is sent, because by the time the response arrives the holder
        // may be bound to another position.
        final Object row = holder.bottomLayout.getTag();
        client.post("https://app.transport-service.example/v2_0/autono/autonoinfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (!row.equals(holder.bottomLayout.getTag())) {
                    return; // 行已复用给另一辆车
                }
                JSONObject object;
                try {
                    object = new JSONObject(s);
                    // Success requires the "ok" field to read as "true"; any other value shows the
                    // server's "message" as a toast. A missing key or a body that is not JSON
                    // throws JSONException, which is handled below.
                    if ("true".equals(object.getString("ok"))) {
                        Type type = new TypeToken<HandleInfo>() {
                        }.getType();
                        HandleInfo info = new Gson().fromJson(object.getString("res"), type);
                        // The server returns relative paths, so each one is joined to the picture
                        // host prefix; the handover list is reset to that single URL.
                        holder.handleCarImg.setImageUrl("https://picture.transport-service.example" + info.getDcarReport());
                        holder.handleList.clear();
                        holder.handleList.add("https://picture.transport-service.example" + info.getDcarReport());

                        /*车况图片*/
                        if (!Util.isEmpty(info.getDcarCondition())) {
                            // For example, "a.jpg,,b.jpg" splits into three entries; the empty one
                            // is skipped, so imgList gets two URLs.
                            String[] img = info.getDcarCondition().split(",");
                            holder.imgList.clear();
                            for (String image : img) {
                                if (Util.isEmpty(image)) continue;
                                holder.imgList.add("https://picture.transport-service.example" + image);
                            }
                            // Replaces the shared adapter field with a new one for this row's
                            // grid.
                            adapter = new HistoryCarImgAdapter(mContext, img);
                            holder.carImgGrid.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Visibility is set on both branches, so a reused holder does not keep
                            // the previous row's grid state.
                            holder.carImgGrid.setVisibility(View.VISIBLE);
                        } else {
                            holder.carImgGrid.setVisibility(View.GONE);
                        }
                        /*备注*/
                        if (!Util.isEmpty(info.getDremark())) {
                            holder.remark.setVisibility(View.VISIBLE);
                            holder.remark.setText("备注:" + info.getDremark());
                        } else {
                            // The text is cleared as well as hidden, so no old remark appears if
                            // the view is shown again.
                            holder.remark.setText("");
                            holder.remark.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
