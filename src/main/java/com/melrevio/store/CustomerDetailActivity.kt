/*
 * Shows one customer's profile and recent orders, fetched by the id passed in the launching
 * intent. onCreate checks the id and calls load. load fetches the customer on the IO dispatcher
 * inside lifecycleScope, then fills the views on the main thread or shows a Snackbar on failure.
 * Recent orders appear through an adapter built fresh for each response. Each row is bound by
 * OrderRowHolder and opens OrderDetailActivity with the tapped order's id.
 */
package com.melrevio.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrevio.store.databinding.ActivityCustomerDetailBinding
import com.melrevio.store.databinding.ItemCustomerOrderRowBinding
import com.melrevio.store.model.CustomerOrderSummary
import com.melrevio.store.network.MerchantApi
import com.google.android.material.snackbar.Snackbar
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomerDetailActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCustomerDetailBinding
    private val api by lazy { MerchantApi.get(this) }
    /**
     * Formats amounts as Brazilian real, shared by the summary values and every order row.
     */
    private val brl = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomerDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.ordersList.layoutManager = LinearLayoutManager(this)

        // A missing extra yields 0, so the check below closes the screen for absent or
        // non-positive ids instead of requesting them.
        val id = intent.getIntExtra(EXTRA_CUSTOMER_ID, 0)
        if (id <= 0) { finish(); return }
        load(id)
    }

    private fun load(id: Int) {
        binding.progress.visibility = View.VISIBLE
        lifecycleScope.launch {
            // runCatching routes any exception from the request to onFailure; only the network
            // call leaves the main thread, so the view updates below run on the main dispatcher.
            runCatching { withContext(Dispatchers.IO) { api.customerDetail(id) } }
                .onSuccess { customer ->
                    binding.customerName.text = customer.name.ifBlank { "Cliente" }
                    // yyyy-MM-dd -> dd/MM/yyyy
                    binding.customerSince.text = "Cliente desde ${customer.createdAt.take(10).let { d ->
                        if (d.length == 10) "${d.substring(8)}/${d.substring(5, 7)}/${d.substring(0, 4)}" else d
                    }}"
                    binding.ordersCountValue.text = customer.ordersCount.toString()
                    binding.totalSpentValue.text = brl.format(customer.totalSpent)
                    binding.cashbackValue.text = brl.format(customer.cashbackBalance)
                    binding.cashbackBlockedNotice.visibility =
                        if (customer.cashbackBlocked) View.VISIBLE else View.GONE
                    binding.customerPhone.text =
                        "Telefone: ${customer.phone.ifBlank { "não informado" }}"
                    binding.customerEmail.text =
                        "E-mail: ${customer.email.ifBlank { "não informado" }}"
                    // Joins only the non-blank parts, e.g. address "Rua A, 10", blank neighborhood
                    // and city "Recife" give "Rua A, 10, Recife"; if all three are blank, the
                    // placeholder text is shown.
                    binding.customerAddress.text = listOf(customer.address, customer.neighborhood, customer.city)
                        .filter { it.isNotBlank() }.joinToString(", ")
                        .ifBlank { "Nenhum endereço cadastrado" }
                    binding.emptyOrdersText.visibility =
                        if (customer.recentOrders.isEmpty()) View.VISIBLE else View.GONE
                    // The adapter reads customer.recentOrders directly, so every load builds a new
                    // adapter over that response's list.
                    binding.ordersList.adapter = object : RecyclerView.Adapter<OrderRowHolder>() {
                        override fun getItemCount() = customer.recentOrders.size
                        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                            OrderRowHolder(ItemCustomerOrderRowBinding.inflate(layoutInflater, parent, false))
                        override fun onBindViewHolder(holder: OrderRowHolder, position: Int) {
                            holder.bind(customer.recentOrders[position])
                        }
                    }
                }
                .onFailure {
                    // Shows the exception's message when it has one, otherwise a fixed fallback
                    // text.
                    Snackbar.make(binding.root,
                        it.message ?: "Não foi possível carregar o cliente",
                        Snackbar.LENGTH_LONG).show()
                }
            // Runs after either branch, so the spinner is hidden on both success and failure.
            binding.progress.visibility = View.GONE
        }
    }

    /**
     * Declared inner so bind can use the activity's brl formatter and start activities from it.
     */
    inner class OrderRowHolder(private val binding: ItemCustomerOrderRowBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(order: CustomerOrderSummary): ItemCustomerOrderRowBinding {
            binding.rowOrderId.text = order.displayId
            binding.rowOrderStatus.text = order.status
            binding.rowOrderTotal.text = brl.format(order.total)
            // The listener is replaced on every bind, so a recycled row opens the order it
            // currently shows rather than an earlier one.
            binding.root.setOnClickListener {
                startActivity(Intent(this@CustomerDetailActivity, OrderDetailActivity::class.java)
                    .putExtra(OrderDetailActivity.EXTRA_ORDER_ID, order.id))
            }
            return binding
        }
    }

    /**
     * The caller must put a positive int customer id under this key, or onCreate finishes
     * immediately.
     */
    companion object { const val EXTRA_CUSTOMER_ID = "customer_id" }
}
