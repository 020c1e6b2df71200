/*
 * Lets the user add or edit one product or product category. The intent extras, read by getDate,
 * set the mode, the mode-dependent title, which radio options and price field are shown, and the
 * prefilled values. The save button checks the inputs and hands them to ProductAddViewModel, which
 * reports back through the ProductAddView callbacks that close the screen or show an error. The
 * two radio listeners keep isCate in step with the user's choice.
 */
package com.dalrerel.cloudcoach.person.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.im.utils.ToastUtils
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.person.model.ProductList
import com.dalrerel.cloudcoach.person.view.ProductAddView
import com.dalrerel.cloudcoach.person.viewmodel.ProductAddViewModel
import com.dalrerel.cloudcoach.utils.Constants
import kotlinx.android.synthetic.main.ch_activity_product_add.*

class ProductAddActivity : BaseActivity(), ProductAddView {

    // "0" means add mode; any other value, including null when the intent has no extras, means
    // edit mode.
    var productTag: String? = null
    var productid: String? = null
    var productName: String? = null
    // "1" marks a category and "0" a product; it starts from the intent and is overwritten by the
    // radio listeners.
    var isCate: String? = ""
    var topProject: String? = ""
    var unitPrice: String? = ""
    var parentId: String? = null
    var productAddViewModel: ProductAddViewModel? = null

    override fun getLayoutId(): Int {
        //设置软键盘不遮挡输入框
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return com.dalrerel.cloudcoach.R.layout.ch_activity_product_add
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The intent values must be read first because every mode and visibility check below
        // depends on them.
        getDate()
        if (productTag == "0") {
            titleBar.text = "新增"
        } else {
            titleBar.text = "修改"
            productNameEdit.setText(productName)
            // A null isCate makes this comparison false, so the product option is checked.
            if (isCate?.toInt() == 1) {
                typeSelect.isChecked = true
            } else {
                productSelect.isChecked = true
            }
        }

        backButton.visibility = View.VISIBLE;
        backButton.setOnClickListener { finish() }
        // The activity passes itself as the view, so the add and edit results arrive in
        // onAddComplete and onAddFail.
        productAddViewModel = ProductAddViewModel(this)
        // In add mode this just closes the screen; in edit mode deleteProduct also only closes it.
        deleteProduct.setOnClickListener {
            if (productTag == "0") {
                finish()
            } else {
                deleteProduct()
            }
        }
        seveProduct.setOnClickListener {
            // A price is required only while the price row is visible; for example, with
            // topProject "0" the row is hidden, so an empty price still passes.
            if ((productid != null) && productNameEdit.text.isNotEmpty() && (priceNameLayout.visibility != View.VISIBLE || priceNameEdit.text.isNotEmpty())) {
                if (!productSelect.isChecked && !typeSelect.isChecked) {
                    Toast.makeText(this@ProductAddActivity, "请选择产品还是分类！", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                if (productTag == "0") {
                    // In add mode productid carries the id that ProductInfoActivity was showing,
                    // so the new entry is created under that listing.
                    productAddViewModel?.addProducts(productid as String, productNameEdit.text.toString(), isCate.toString(), priceNameEdit.text.toString())
                } else {
                    val parent = productNameEdit.text.toString()
                    productAddViewModel?.editProducts(productid as String, parent, parentId as String, isCate.toString(), priceNameEdit.text.toString())
                }
            } else {
                Toast.makeText(this@ProductAddActivity, "名称和单价不能为空", Toast.LENGTH_SHORT).show()
            }
        }
        // At the top level, "0", only the category option stays visible and there is no price row.
        if (topProject == "0") {
            priceNameLayout.visibility = View.GONE
            productSelect.visibility = View.GONE
        } else {
            if (productTag == "0") {
                if (isCate?.toInt() == 1) {
                    priceNameLayout.visibility = View.VISIBLE
                    productSelect.visibility = View.VISIBLE
                    typeSelect.visibility = View.VISIBLE
                }
            } else {
                // In edit mode the type is fixed: a category shows only its option, and a product
                // shows its option and its prefilled price.
                if (isCate?.toInt() == 1) {
                    priceNameLayout.visibility = View.GONE
                    productSelect.visibility = View.GONE
                    typeSelect.visibility = View.VISIBLE
                    typeSelect.isChecked = true
                } else {
                    priceNameLayout.visibility = View.VISIBLE
                    productSelect.visibility = View.VISIBLE
                    typeSelect.visibility = View.GONE
                    productSelect.isChecked = true
                    priceNameEdit.setText(unitPrice)
                }
            }
        }


        // Each click unchecks the other option, so the two behave as one choice while isCate and
        // the price row follow along.
        productSelect.setOnClickListener {
            typeSelect.isChecked = false
            isCate = "0"
            priceNameLayout.visibility = View.VISIBLE
        }
        typeSelect.setOnClickListener {
            productSelect.isChecked = false
            isCate = "1"
            priceNameLayout.visibility = View.GONE
        }
    }

    private fun deleteProduct() {
        finish()
    }

    // Missing keys fall back to "0" for tag, id, parent and top-level flag, but to null for name,
    // type and price.
    private fun getDate() {
        intent.extras?.let {
            productTag = it.getString(Constants.PRODUCT_TAG, "0")
            productid = it.getString(Constants.PRODUCT_ID, "0")
            parentId = it.getString(Constants.PARENT_ID, "0")
            productName = it.getString(Constants.PRODUCT_NAME)
            isCate = it.getString(Constants.PRODUCT_IS_CATE)
            topProject = it.getString(Constants.TOP_PROJECT, "0")
            unitPrice = it.getString(Constants.PRODUCT_PRICE)
        }
    }

    override fun onAddFail(msg: String?) {
        AppManager.showSaveFailMessage(this, msg)

    }

    // The screen just closes; ProductInfoActivity reloads its list in onResume, so the new entry
    // appears there.
    override fun onAddComplete() {
        finish()
    }

    override fun onDelComplete(productsDate: List<ProductList>?) {
        finish()
    }

    override fun onDelFail(msg: String?) {
        ToastUtils.alert(this, msg)
    }
}
