/*
 * Lets the user create or edit a client's finance (invoicing) record through an eight-field form
 * plus image attachments. initView first reads the client, my_id and id extras. It then asks
 * ClientFinanceViewModel for the invoice-type list and, when id is non-empty, for the detail,
 * which comes back through loadComplete and refills the form. The bank fields are filled from
 * BankCheckActivity through onActivityResult and are also kept in fields that the save check
 * reads. Saving takes two steps: the button validates and requests the image list, then the
 * EventBus handler builds and sends the request; on success it posts OnAddFinanceData and closes.
 */
package com.dalrerel.cloudcoach.client.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.dalrerel.cloudcoach.R
import com.dalrerel.cloudcoach.business.contract.model.ContractDetailFjModel
import com.dalrerel.cloudcoach.client.model.BankCheckItem
import com.dalrerel.cloudcoach.client.model.ClientTypeEntity
import com.dalrerel.cloudcoach.client.view.ClientTypeListView
import com.dalrerel.cloudcoach.client.viewmodel.ClientFinanceViewModel
import com.dalrerel.cloudcoach.comm.activity.BaseActivity
import com.dalrerel.cloudcoach.comm.model.Event
import com.dalrerel.cloudcoach.comm.view.ReimbursementListView
import com.dalrerel.cloudcoach.comm.view.UpdateView
import com.dalrerel.cloudcoach.im.utils.JSONExtension
import com.dalrerel.cloudcoach.manager.AppManager
import com.dalrerel.cloudcoach.project.fragment.ProjectFollowUpImageAddFragment
import com.dalrerel.cloudcoach.project.model.CommImageEntity
import com.dalrerel.cloudcoach.utils.Constants
import com.dalrerel.cloudcoach.widget.ToastUtil
import com.dalrerel.cloudcoach.widget.autolayoutview.DetailBodyEditView
import com.dalrerel.cloudcoach.widget.autolayoutview.FieldDescEntity
import kotlinx.android.synthetic.main.ch_finance_creat_activity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 *   新增/修改财务信息
 */
class FinanceCreatActivity : BaseActivity(),
	ClientTypeListView,
	UpdateView,
	ReimbursementListView<HashMap<String, Any>> {

	companion object {
		/**
		 * Request code shared by both bank pickers; onActivityResult handles either result the
		 * same way.
		 */
		const val BANK_CODE = 5
	}

	/**
	 * Index preselected in the type dialog; it starts at 0, so the first type is highlighted until
	 * the user picks one.
	 */
	var typePosition = 0
	/**
	 * The three bank values are kept here, not only in the form, because the save check reads
	 * these fields; only onActivityResult and bindData set them.
	 */
	var kh_bank_name: String = ""
	var kh_bank_code: String = ""
	var cnaps_code: String = ""
	var kp_type: String = ""
	/**
	 * Lazy, and given this activity as its callback target, which is why the class implements the
	 * three view interfaces.
	 */
	private val financeViewModel: ClientFinanceViewModel by lazy {
		ClientFinanceViewModel(this)
	}
	var clientID: String? = ""

	var typeList: ArrayList<ClientTypeEntity> = arrayListOf()
	/**
	 * Id of the chosen invoice type, sent as kp_type; an empty value blocks saving.
	 */
	var typeID: String = ""
	var my_id: String? = ""
	var id: String? = ""

	/**
	 * Refills the form first, then takes my_id, id and the type id from the detail map. A key
	 * missing from the map becomes the text "null", because toString on null returns that.
	 */
	override fun loadComplete(map: HashMap<String, Any>?) {
		bindData(map as HashMap<String, Any>)
		my_id = map["my_id"].toString()
		id = map["id"].toString()
		typeID = map["kp_type"].toString()
	}

	override fun loadFail(t: String?) {
		AppManager.showCommDialogMessage(this, t)
	}

	override fun onUpdateSuccess(t: Any?) {
		EventBus.getDefault().post(Event.OnAddFinanceData())
		finish()
	}

	override fun onUpdateFail(t: String?) {
		AppManager.showCommDialogMessage(this, t)
	}

	override fun onLoadTypeListFail(t: String?) {
		AppManager.showCommDialogMessage(this, t)
	}

	/**
	 * Appends to typeList, which backs the type dialog; a null list is ignored.
	 */
	override fun onLoadTypeListSuccess(list: List<ClientTypeEntity>?) {
		list?.let {
			typeList.addAll(list)
		}
	}

	/**
	 * Lazy, so the instance placed in the layout is the same one later asked for images and given
	 * the detail photos.
	 */
	protected val imageFragment: ProjectFollowUpImageAddFragment by lazy {
		ProjectFollowUpImageAddFragment()
	}
	/**
	 * Filled afresh on each image event and sent as the file parameter.
	 */
	var uploadImageArray = arrayListOf<HashMap<String, String>>()


	override fun getLayoutId(): Int {
		return R.layout.ch_finance_creat_activity
	}

	// 初始化视图
	override fun initView(savedInstanceState: Bundle?) {
		// 标题栏
		backButton.visibility = View.VISIBLE
		backButton.setOnClickListener { finish() }
		rightButton.visibility = View.GONE
		// 保存
		saveButton.setOnClickListener {
			// 检查信息值是否满足
			val kp_name = detailBodyView.getValue("kp_name")
			val bank_code = detailBodyView.getValue("bank_code")
			val kp_addr = detailBodyView.getValue("kp_addr")
			val kp_phone = detailBodyView.getValue("kp_phone")
			// The checks run in form order, and the first empty value shows its toast and stops
			// the save. The bank check tests the cached fields rather than the form.
			if (kp_name == "") {
				ToastUtil.showShortToast("请输入客户开票名称")
				return@setOnClickListener
			}
			if (bank_code == "") {
				ToastUtil.showShortToast("请输入银行账号")
				return@setOnClickListener
			}
			if (kh_bank_name == "" || kh_bank_code == "" || cnaps_code == "") {
				ToastUtil.showShortToast("请选择开户行")
				return@setOnClickListener
			}
			if (kp_addr == "") {
				ToastUtil.showShortToast("请输入开票地址")
				return@setOnClickListener
			}
			if (kp_phone == "") {
				ToastUtil.showShortToast("请输入开票电话")
				return@setOnClickListener
			}
			if (typeID == "") {
				ToastUtil.showShortToast("请选择开票类型")
				return@setOnClickListener
			}
			// 先取图片附件，取到后再提交
			imageFragment.getImageListData()

		}
		// Must run before loadData, because loadData decides from id whether to fetch the detail.
		getData()

		titleBar.text = "财务信息"
		detailBodyView.hideMoreButton()
		replaceFragment(R.id.imageSelect, imageFragment)
		// The clicked item's tag carries its field name, which selects the action; the other
		// fields do nothing.
		detailBodyView.setOnClickListener {
			val tag = it.tag as FieldDescEntity
			when (tag.filedName) {
				// 开票类型---弹出选择
				"kp_type" -> {
					showAction()
				}
				"kh_bank_name" -> {
					var intent = Intent()
					// 创建Bundle对象
					var bundle = Bundle()
					intent.putExtras(bundle)
					intent.setClass(this, BankCheckActivity::class.java)
					startActivityForResult(intent, BANK_CODE)
				}
				"cnaps_code" -> {
					var intent = Intent()
					// 创建Bundle对象
					var bundle = Bundle()
					//将查询条件保存到bundle
					bundle.putBoolean(Constants.IS_BANKCODE, true);
					// Same picker as the bank-name branch, but with IS_BANKCODE set to true.
					intent.putExtras(bundle)
					intent.setClass(this, BankCheckActivity::class.java)
					startActivityForResult(intent, BANK_CODE)
				}
				else -> {
				}
			}
		}
		// 加载初始数据
		loadData()
		// 加入表单各项
		addSubView()
	}


	// 获取上一个页面传过来的信息
	fun getData() {
		val bundle = intent.extras
		bundle?.let {
			clientID = bundle.getString(Constants.CLIENT_ID)
			my_id = bundle.getString(Constants.MY_ID)
			id = bundle.getString(Constants.ID)
		}
	}

	// 加载数据
	fun loadData() {
		financeViewModel.selectClientType()
		// Only an existing record with a non-empty id loads its detail; a new record gets an empty
		// form from addSubView.
		if (id != null && id!!.length > 0) {
			// 查看，则查详情
			financeViewModel.getDetail(clientID)

		}

	}

	// 加入表单
	private fun addSubView() {

		detailBodyView.addItem(
			"kp_name",
			"客户开票名称：",
			"客户开票名称",
			true,
			DetailBodyEditView.Type.TEXT
		)
		detailBodyView.addItem(
			"bank_code",
			"银行账号：",
			"银行账号",
			true,
			DetailBodyEditView.Type.TEXT
		)
		detailBodyView.addItem(
			"kh_bank_name",
			"开户行：",
			"开户行",
			true,
			DetailBodyEditView.Type.OBJECT
		)
		detailBodyView.addItem(
			"kh_bank_code",
			"开户行编号：",
			"开户行编号",
			true,
			DetailBodyEditView.Type.OBJECT
		)
		detailBodyView.addItem(
			"cnaps_code",
			"联行号：",
			"联行号",
			true,
			DetailBodyEditView.Type.OBJECT
		)
		detailBodyView.addItem("kp_addr", "开票地址：", "开票地址", true, DetailBodyEditView.Type.TEXT)
		detailBodyView.addItem("kp_phone", "开票电话：", "开票电话", true, DetailBodyEditView.Type.TEXT)
		detailBodyView.addItem(
			"kp_type",
			"开票类型：",
			"开票类型",
			true,
			DetailBodyEditView.Type.OBJECT
		)
		// Input types and the hidden right view for kh_bank_code are set after the items exist,
		// since the lookups go by field name.
		detailBodyView.getEditText("bank_code")?.setInputType(InputType.TYPE_CLASS_NUMBER)
		detailBodyView.getEditText("kp_phone")?.setInputType(InputType.TYPE_CLASS_PHONE)
		detailBodyView.getRightView("kh_bank_code")?.visibility = View.GONE
	}


	// 选择开票类型
	private fun showAction() {
		val title = "请选择申请状态"
		// Non-cancelable single-choice list built from typeList names; with an empty list it shows
		// no items.
		MaterialDialog.Builder(this)
			.cancelable(false)
			.title(title)
			.items(typeList.map { it.name })
			.negativeText("取消")
			.positiveText("确定")
			.itemsCallbackSingleChoice(typePosition) { _, _, which, text ->
				detailBodyView.getEditText("kp_type")?.setText(typeList!![which].name.toString())
				typePosition = which
				typeID = typeList!![which].id.toString()
				false
			}.build().show()

	}


	// 更新 数据源----表单项值的更新
	@SuppressLint("SetTextI18n")
	fun bindData(data: HashMap<String, Any>?) {
		// Clears the form and adds the same eight items as addSubView, so the detail can be shown
		// no matter what the form held before.
		detailBodyView.clear()
		detailBodyView.addItem(
			"kp_name",
			"客户开票名称：",
			"客户开票名称",
			true,
			DetailBodyEditView.Type.TEXT
		)
		detailBodyView.addItem(
			"bank_code",
			"银行账号：",
			"银行账号",
			true,
			DetailBodyEditView.Type.TEXT
		)
		detailBodyView.addItem(
			"kh_bank_name",
			"开户行：",
			"开户行",
			true,
			DetailBodyEditView.Type.OBJECT
		)
		detailBodyView.addItem(
			"kh_bank_code",
			"开户行编号：",
			"开户行编号",
			true,
			DetailBodyEditView.Type.OBJECT
		)
		detailBodyView.addItem(
			"cnaps_code",
			"联行号：",
			"联行号",
			true,
			DetailBodyEditView.Type.OBJECT
		)
		detailBodyView.addItem("kp_addr", "开票地址：", "开票地址", true, DetailBodyEditView.Type.TEXT)
		detailBodyView.addItem("kp_phone", "开票电话：", "开票电话", true, DetailBodyEditView.Type.TEXT)
		detailBodyView.addItem(
			"kp_type",
			"开票类型：",
			"开票类型",
			true,
			DetailBodyEditView.Type.OBJECT
		)
		detailBodyView.getRightView("kh_bank_code")?.visibility = View.GONE

		detailBodyView.getEditText("bank_code")?.setInputType(InputType.TYPE_CLASS_NUMBER)
		detailBodyView.getEditText("kp_phone")?.setInputType(InputType.TYPE_CLASS_PHONE)

		detailBodyView.setValue(data)
		// kp_type in the map holds the id, so the display text comes from kp_type_name; if that
		// key is missing, the template writes "null".
		detailBodyView.getEditText("kp_type")?.setText("${data?.get("kp_type_name")}")
		kh_bank_name = data?.get("kh_bank_name")?.toString() ?: ""
		kh_bank_code = data?.get("kh_bank_code")?.toString() ?: ""
		cnaps_code = data?.get("cnaps_code")?.toString() ?: ""

		bindImage(data)
	}


	private fun bindImage(data: HashMap<String, Any>?) {
		// A missing or non-list file entry gives an empty list, and each missing preview URL
		// becomes an empty string.
		val listImage = (data?.get("file") as? List<Map<String, Any?>>) ?: emptyList()
		val list: ArrayList<CommImageEntity> = arrayListOf()
		listImage.forEach {
			val image = CommImageEntity()
			image.preview_url = (it["preview_url"] ?: "") as String
			image.preview_url_small = (it["preview_url_small"] ?: "") as String
			list.add(image)
		}
		imageFragment.setPhotoList(list)
	}

	// 获取到图片附件数据后提交财务信息
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun OnLoadImageListDataSuccess(event: Event.OnLoadImageListDataSuccess) {
		// Second half of saving, delivered on the main thread. It turns the fragment's JSON list
		// into five-string maps; the array is cleared first so repeated saves don't pile up.
		var imageList =
			JSONExtension.parseArray(event.imageListData, ContractDetailFjModel.FilesEntity::class.java)
		uploadImageArray.clear()
		imageList?.forEach {
			var imgMap = HashMap<String, String>()
			imgMap.put("type", it.type.toString())
			imgMap.put("preview_url", it.preview_url.toString())
			imgMap.put("preview_url_small", it.preview_url_small.toString())
			imgMap.put("url", it.url.toString())
			imgMap.put("url_small", it.url_small.toString())
			uploadImageArray.add(imgMap)
		}
		val kp_name = detailBodyView.getValue("kp_name")
		val bank_code = detailBodyView.getValue("bank_code")
		val kp_addr = detailBodyView.getValue("kp_addr")
		val kp_phone = detailBodyView.getValue("kp_phone")
		// The same call serves new and edited records. Null my_id and id become "", but a null
		// clientID is sent as "null" because of toString.
		val param = HashMap<String, Any?>()
		param.put("my_id", my_id ?: "")
		param.put("client_id", clientID.toString())
		param.put("id", id ?: "")
		param.put("kp_name", kp_name)
		param.put("bank_code", bank_code)
		param.put("kh_bank_name", kh_bank_name)
		param.put("kh_bank_code", kh_bank_code)
		param.put("cnaps_code", cnaps_code)
		param.put("kp_addr", kp_addr)
		param.put("kp_phone", kp_phone)
		param.put("kp_type", typeID)
		param.put("file", uploadImageArray)
		financeViewModel.addFinanceData(param)

	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Only a successful return with BANK_CODE is handled. It fills all three bank items and
		// their cached fields and replaces my_id with the picked item's value.
		if (resultCode == RESULT_OK) {
			when (requestCode) {
				BANK_CODE -> {

					val item = data?.extras?.get(Constants.SELECT_DATA_KEY) as BankCheckItem
					detailBodyView.getEditText("kh_bank_name")?.setText(item.bank_name)
					detailBodyView.getEditText("kh_bank_code")?.setText(item.bank_code)
					detailBodyView.getEditText("cnaps_code")?.setText(item.cnaps_code)
					kh_bank_name = item.bank_name.toString()
					kh_bank_code = item.bank_code.toString()
					cnaps_code = item.cnaps_code.toString()
					my_id = item.my_id

				}
				else -> {

				}
			}
		}
	}
}
