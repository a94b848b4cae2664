/*
 * Shows one attachment's name, size and type icon from intent extras, and offers a scan-for-print
 * action. That action launches a QR scan through the ZXing IntentIntegrator with
 * CustomScanActivity as the capture screen. It forwards the scan type WORKATTACHMENT and the file
 * and homework ids as extras. If the scanner returns result code 5, this page passes the same code
 * to its caller and closes.
 */
package com.prirator.android.mt.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.activity.base.AbstractBaseSimpleActivity;
import com.prirator.android.mt.teacher.model.ScanType;
import com.prirator.android.mt.teacher.model.constants.Constants;
import com.prirator.android.mt.teacher.util.AnnexType;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * 附件的详情
 */
public class AnnexDetailActivity extends AbstractBaseSimpleActivity {
    private ImageView ivFileIcon;
    private TextView tvFileName;
    private TextView tvFileSize;
    private TextView tvScanForPrint;
    private TextView tvFileDesc;
    /**
     * Both ids are read in initData and kept only to be forwarded to the scanner.
     */
    private String fileId;
    private String homeworkId;

    @Override
    public void initView(Bundle savedInstanceState) {
        ivFileIcon = (ImageView) findViewById(R.id.file_type_icon_iv);
        tvFileName = (TextView) findViewById(R.id.file_name_tv);
        tvFileSize = (TextView) findViewById(R.id.file_size_tv);
        tvScanForPrint = (TextView) findViewById(R.id.scan_for_print_tv);
        tvFileDesc = (TextView) findViewById(R.id.file_desc_tv);
        initListeners();
    }

    private void initListeners() {
        tvScanForPrint.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String fileName = getIntent().getStringExtra("fileName");
        String fileSize = getIntent().getStringExtra("fileSize");
        String fileSuffix = getIntent().getStringExtra("fileSuffix");
        fileId = getIntent().getStringExtra("fileId");
        homeworkId = getIntent().getStringExtra("homeworkId");
        tvFileName.setText(fileName);
        tvFileSize.setText(fileSize);
        AnnexType annexType = new AnnexType(fileSuffix);
        // An icon resource is set only when AnnexType yields a positive id; otherwise the layout's
        // default image stays.
        if (annexType.getMatchIconBig() > 0) {
            ivFileIcon.setImageResource(annexType.getMatchIconBig());
        }

    }

    @Override
    public int getContentView() {
        return R.layout.activity_attachment_detail;
    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case R.id.scan_for_print_tv:
                startScanPage();
                break;
        }
    }

    private void startScanPage() {
        // Limited to QR codes, camera 0, with a beep and a locked orientation.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomScanActivity.class);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setOrientationLocked(true);
        integrator.addExtra("scanType", ScanType.WORKATTACHMENT.name());
        integrator.addExtra("fileId", fileId);
        integrator.addExtra("homeworkId", homeworkId);

        // The scan intent is started directly, so its result comes back here under
        // REQUEST_CODE_OPEN_QRCODE_SCANNER.
        Intent intent = integrator.createScanIntent();
        this.startActivityForResult(intent, Constants.REQUEST_CODE_OPEN_QRCODE_SCANNER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUEST_CODE_OPEN_QRCODE_SCANNER:
                // Only result code 5 is acted on; any other result leaves this page open
                // unchanged.
                if (resultCode == 5) {
                    this.setResult(5);
                    finish();
                }
                break;
        }
    }

    @Override
    public String getName() {
        return "附件详情";
    }

}
