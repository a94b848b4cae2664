package com.prirator.android.components.mt.sdk.android.service.pojo.user;

// implemented in Java (JsonParcels)
parcelable UserBase;
