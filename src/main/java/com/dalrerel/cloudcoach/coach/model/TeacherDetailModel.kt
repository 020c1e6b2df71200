/*
 * Binds a profile reply: top-level strings and a Float score, then four lists, each mapped to its
 * own nested class of nullable fields. Jackson builds every nested object through its no-arg
 * constructor; unknown keys are skipped at each level, and a missing list stays null rather than
 * empty.
 */
package com.dalrerel.cloudcoach.coach.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A teacher's profile with education, work, books and tags.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TeacherDetailModel : Serializable {
    var realname: String? = null
    var position: String? = null
    var avater: String? = null
    var intro: String? = null
    /**
     * A nullable Float, so a reply without it yields null, not 0.
     */
    var teacher_fen: Float? = null
    var eduList: List<EduListEntity>? = null
    var workList: List<WorkListEntity>? = null
    var bookList: List<BookListEntity>? = null
    var tagList: List<TagListEntity>? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    class EduListEntity : Serializable {
        var school: String? = null
        var edu: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class WorkListEntity : Serializable {
        var company: String? = null
        var position: String? = null
        var description: String? = null
        /**
         * Start and end are kept as the strings sent; no date parsing happens here.
         */
        var starttime: String? = null
        var endtime: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class BookListEntity : Serializable {
        var book: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class TagListEntity : Serializable {
        var tag: String? = null
        /**
         * support_count is a string, so sorting by it needs a conversion first.
         */
        var support_count: String? = null
    }
}
