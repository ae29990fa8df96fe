package com.minobex.jiazhanghui.mode;

import java.io.Serializable;

/**
 *
 * @description 基类模块
 *
 */

public interface BaseModel extends Serializable {

}
