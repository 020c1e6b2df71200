/*
 * Extends the edit-template description with one nullable Int field, can_set_client.
 */
package com.dalrerel.cloudcoach.client.model

import com.dalrerel.cloudcoach.widget.autolayoutview.EditTemplateDescEntity

class ClientTemplateDescEntity : EditTemplateDescEntity() {
    var can_set_client: Int? = null
}
