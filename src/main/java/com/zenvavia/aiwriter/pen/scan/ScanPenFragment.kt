/*
 * Lists nearby pens found by PenScanner, after checking location permission and whether the GPS
 * provider is on. onAttach either starts a scan right away or runs the AndPermission request flow,
 * which starts the scan on grant. It then checks GPS and builds the adapter tied to the host,
 * which must implement PenSelectListener. onViewCreated attaches that adapter to the RecyclerView,
 * so it depends on onAttach having run first. The shared penListener switches between three views
 * (scan animation, no-pen layout, pen list) as pens arrive or the scan times out, and onDetach
 * stops the scan.
 */
package com.zenvavia.aiwriter.pen.scan

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.pen.adapter.PenListAdapter
import com.zenvavia.aiwriter.room.PenDaoUtils
import com.zenvavia.aiwriter.widget.CommDialog
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.PenScanner
import com.zenvavia.lib.pen.model.PenInfo
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

class ScanPenFragment : Fragment() {
    /**
     * The host context must implement this, because onAttach hands it to the adapter as its
     * listener and throws otherwise.
     */
    interface PenSelectListener {
        fun onPenSelected(pen: PenInfo)
    }
    companion object {
        private val TAG = ScanPenFragment::class.java.simpleName

        fun getTag():String{
            return TAG
        }

        fun newInstance(): ScanPenFragment {
            return ScanPenFragment()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pen_list, container, false)
    }

    /**
     * Assigned in onAttach; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: PenListAdapter

    /**
     * The same callback object is passed to every startScan call, whether it comes from onAttach,
     * the permission grant or the rescan button.
     */
    private val penListener = object : PenScanner.ScanCallback {

        override fun onPenFound(pen: PenInfo) {
            Log.i(TAG, pen.macAddress)
            val activity = activity
            // Callbacks can arrive when the fragment has no view, and in that case the pen is
            // dropped entirely: neither the UI nor the adapter is updated.
            if (view == null) return
            view!!.findViewById<LinearLayout>(R.id.scan_animation_view).visibility = View.GONE
            view!!.findViewById<View>(R.id.no_pen_found_layout).visibility = View.GONE

            view!!.findViewById<RecyclerView>(R.id.pen_list).visibility = View.VISIBLE


            if (activity != null) {
                // The scanned name is replaced by whatever PenDaoUtils returns for this name and
                // MAC address; without an activity the scanned name is kept.
                pen.name = PenDaoUtils.getPenName(activity, pen.name, pen.macAddress)
            }
            adapter.addOrUpdatePen(pen)
        }

        override fun onScanTimeout() {
            // If at least one pen was already found, a timeout leaves the list showing; only an
            // empty adapter switches to the no-pen layout.
            if (!adapter.hasItems()) {
                view!!.findViewById<LinearLayout>(R.id.scan_animation_view).visibility = View.GONE
                view!!.findViewById<View>(R.id.no_pen_found_layout).visibility = View.VISIBLE

                view!!.findViewById<RecyclerView>(R.id.pen_list).visibility = View.GONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val penListRecyclerView = view.findViewById<RecyclerView>(R.id.pen_list)
        with(penListRecyclerView) {
            layoutManager = LinearLayoutManager(this@ScanPenFragment.context)
            // Inside with() a bare adapter would mean the RecyclerView's own property, so the
            // qualified name picks the fragment's field created in onAttach.
            adapter = this@ScanPenFragment.adapter
        }
        val activity = activity
        val divider = DividerItemDecoration(
                activity,
                DividerItemDecoration.VERTICAL)
        // Swaps in a custom divider shape in place of the default DividerItemDecoration drawable;
        // both the activity and the drawable are forced non-null.
        var drawable = ContextCompat.getDrawable(activity!!, R.drawable.connect_pen_list_divider_shape)
        divider.setDrawable(drawable!!)
        penListRecyclerView.addItemDecoration(divider)

        view.findViewById<TextView>(R.id.btn_rescan).setOnClickListener {
            beginScanning()
        }
    }

    /**
     * Starts a new scan and resets the screen to the scanning animation, hiding both the list and
     * the empty layout until penListener reports a result.
     */
    private fun beginScanning() {


        PenScanner.getInstance().startScan(penListener, 60)

        view!!.findViewById<LinearLayout>(R.id.scan_animation_view).visibility = View.VISIBLE
        view!!.findViewById<View>(R.id.no_pen_found_layout).visibility = View.GONE

        view!!.findViewById<RecyclerView>(R.id.pen_list).visibility = View.GONE
    }

    private fun requestLocationPermission() {
        // Location permission flow: the rationale dialog either continues the request or finishes
        // the activity. A denial either offers the app settings or asks again, and a grant starts
        // the scan.
        AndPermission.with(this).runtime()
                .permission(Permission.Group.LOCATION)
                .rationale(object : Rationale<List<String>>{
                    override fun showRationale(context: Context?, data: List<String>?, executor: RequestExecutor?) {
                        LogUtils.error("rationale")
                        CommDialog.Builder().setMessage("需要定位权限才能搜索到数码笔哦~")
                                .setLeftButton("我拒绝") { dialog, _ ->
                                    dialog.dismiss()
                                    activity?.finish()
                                }
                                .setRightButton("好，给你") { dialog, _ ->
                                    dialog.dismiss()
                                    // Resumes the pending permission request that the rationale
                                    // paused.
                                    executor!!.execute()
                                }.create().showDialog(activity!!.supportFragmentManager)
                    }

                })
                .onDenied(object : Action<List<String>>{
                    override fun onAction(permissions: List<String>?) {
                        LogUtils.error("onDenied")
                        // Only a permanent denial leads to the settings offer; any other denial
                        // goes to the else branch and requests again.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            CommDialog.Builder().setMessage("没有定位权限是真的搜不到啊大哥！去设置里允许一下吧")
                                    .setLeftButton("我拒绝") { dialog, _ ->
                                        dialog.dismiss()
                                        activity?.finish()
                                    }
                                    .setRightButton("好吧，我给") { d, _ ->
                                        d.dismiss()
                                        // Opens the app settings screen with request code 888,
                                        // which onActivityResult checks when the user returns.
                                        AndPermission.with(this@ScanPenFragment).runtime()
                                                .setting()
                                                .start(888)
                                    }.create().showDialog(activity!!.supportFragmentManager)

                        } else {
                            // This recursion re-prompts after every non-permanent denial, so the
                            // user keeps being asked until they grant, deny permanently or leave.
                            requestLocationPermission()
                        }
                    }

                })
                .onGranted(object : Action<List<String>>{
                    override fun onAction(permissions: List<String>?) {
                        PenScanner.getInstance().startScan(penListener, 60)
                    }

                })
                .start()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The scan or the permission request starts here, before the adapter below is created.
        if (AndPermission.hasPermissions(this, Permission.Group.LOCATION)) {
            PenScanner.getInstance().startScan(penListener, 60)
        } else {
            requestLocationPermission()
        }
        checkGpsEnabled()

        adapter = PenListAdapter(context)
        if (context is PenSelectListener) {
            adapter.setListener(context)
        } else {
            // The host must implement PenSelectListener; attaching to any other context fails with
            // this exception.
            throw RuntimeException(context!!.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        // Stops the scan before detaching, so no more penListener callbacks reach this fragment
        // through the scanner.
        PenScanner.getInstance().stopScan()
        super.onDetach()
        // Clears the host reference held by the adapter once the fragment is detached.
        adapter.setListener(null)
    }

    private fun checkGpsEnabled() {
        val locationManager =(activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Only the GPS provider is checked, so a device with just network location enabled still
        // gets the prompt.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {//如果gps关闭状态，提示用户打开
            CommDialog.Builder().setMessage("请打开定位服务~")
                    .setLeftButton("取消"){dialog, _ ->
                        dialog.dismiss()
                        activity?.finish()
                    }
                    .setRightButton("打开"){di, _ ->
                        di.dismiss()
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        // Opens the system location settings with request code 887.
                        startActivityForResult(intent, 887)
                        di.dismiss()
                    }.create().showDialog(activity!!.supportFragmentManager)
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return from the app settings (code 888), the host activity is finished if location
        // permission is still missing.
        if (requestCode == 888 && !AndPermission.hasPermissions(this@ScanPenFragment, Permission.Group.LOCATION)) {
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
