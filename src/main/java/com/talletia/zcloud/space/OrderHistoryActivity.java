/*
 * Lists the user's past orders: onCreate shows the loading view and requests orders from the cloud
 * space API, and the callback stores the list and switches to the content view.
 * setLoadingState(false) is the one path that renders the list, showing the no-history view when
 * the list is null or empty. A failed request ends there too, under an error toast.
 */
package com.talletia.zcloud.space;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talletia.mifavor.androidx.widget.RecyclerView;
import com.talletia.zcloud.sdk.IGeneralListener;
import com.talletia.zcloud.sdk.ZCloudSpaceAPI;
import com.talletia.zcloud.sdk.space.entity.FullOrderInfo;
import com.talletia.zcloud.space.adapter.OrderHistoryItemAdapter;

import java.util.List;

public class OrderHistoryActivity extends BaseCloudSpaceActivity
{

    private View loadingView;
    private View contentView;
    private RecyclerView recyclerView;
    private View noHistoryView;
    private OrderHistoryItemAdapter orderAdapter;
    /**
     * Null until the first successful response.
     */
    private List<FullOrderInfo> orders;

    private void initViews()
    {
        setupToolbar(R.string.order_history);
        setBarColors(getColor(R.color.activity_white_bg));
        this.loadingView = findViewById(R.id.loading_view);
        this.contentView = findViewById(R.id.content);
        this.recyclerView = (RecyclerView)findViewById(R.id.order_history_list);
        this.noHistoryView = findViewById(R.id.no_order_history);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(llm);
    }

    private void loadOrders()
    {
        setLoadingState(true);
        queryOrders();
    }

    /**
     * After a failed request orders is still null, so the content shows the no-history view under
     * the toast.
     */
    private void showNetworkError()
    {
        Toast.makeText(this, R.string.network_error_try_later, Toast.LENGTH_LONG).show();
        setLoadingState(false);
    }


    /**
     * The adapter is built once, from the first non-empty list, and then reused, reattached and
     * notified on each refresh; a null or empty list only makes the no-history view visible and
     * leaves the list view as it is.
     */
    private void refreshOrderList()
    {
        if (orders != null && orders.size() > 0)
        {
            noHistoryView.setVisibility(View.GONE);
            if (orderAdapter == null)
            {
                orderAdapter = new OrderHistoryItemAdapter(this, orders);
            }
            recyclerView.setAdapter(orderAdapter);
            orderAdapter.notifyDataSetChanged();
        }
        else
        {
            noHistoryView.setVisibility(View.VISIBLE);
        }
    }

    private void setLoadingState(boolean loading)
    {
        if (loading)
        {
            loadingView.setVisibility(View.VISIBLE);
            TextView loadingTextView = loadingView.findViewById(android.R.id.message);
            loadingTextView.setText(R.string.loading);
            contentView.setVisibility(View.GONE);
        }
        else
        {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            refreshOrderList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_zcloud_order_history);
        initViews();
        loadOrders();
    }

    @Override
    protected void handleHomeClick()
    {
        finish();
    }

    private void queryOrders()
    {
        // Requests with arguments 0 and 50; success replaces orders, while an error leaves them as
        // they were.
        ZCloudSpaceAPI.getInstance().listMyOrders(0, 50, new IGeneralListener<List<FullOrderInfo>>()
        {
            @Override
            public void onSuccess(List<FullOrderInfo> fullOrderInfos)
            {
                orders = fullOrderInfos;
                setLoadingState(false);
            }

            @Override
            public void onError(int code, String errMsg)
            {
                showNetworkError();
            }
        });
    }
}
