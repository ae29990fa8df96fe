// Stand-in for the Umeng update SDK: the result of an update check (this stand-in never finds one).
package com.umeng.update;

public class UpdateResponse {
}
