package com.dravaren.basesdk.network.entity;

/**
 * @deprecated Use {@link com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity} instead.
 */
@Deprecated
public class RecognizeEntity extends com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity {
}
