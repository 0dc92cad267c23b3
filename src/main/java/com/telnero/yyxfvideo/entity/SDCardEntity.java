package com.telnero.yyxfvideo.entity;

/**
 * Reuses the update library's SDCardEntity unchanged in this entity package.
 */
public class SDCardEntity extends com.vellarex.wpc.appupdate.entity.SDCardEntity {
}
