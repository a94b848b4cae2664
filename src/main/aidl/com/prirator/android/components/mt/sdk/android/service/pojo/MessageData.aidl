package com.prirator.android.components.mt.sdk.android.service.pojo;

// implemented in Java (JsonParcels)
parcelable MessageData;
