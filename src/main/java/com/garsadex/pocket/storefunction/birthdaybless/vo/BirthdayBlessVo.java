/*
 * Wraps a PB_BirthBless for the UI, caching its bless word as a string and recording in editState
 * the kind of change last made.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_BirthBless;
import com.squareup.wire.ByteString;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// 该类的目的,是将后端PB的PB_BirthBless与之后的UI相关的业务进行解耦作用.
// 现在将UI相关的业务全部封装在本类中.
public class BirthdayBlessVo {
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditType {}

    String blessWordCache;
    //外部进行修改的标志
    public int editState = 0;
    PB_BirthBless birthBless;

    /**
     * A fresh object holds an empty protobuf with id -1, which setBlessWord treats as a new entry.
     */
    public BirthdayBlessVo() {
        birthBless = new PB_BirthBless();
        birthBless.id = -1;
    }

    public PB_BirthBless getBirthBless() {
        return birthBless;
    }

    /**
     * Decodes the bless word bytes into the cache with the platform default charset; bless_word
     * and its value must be present.
     */
    public void setBirthBless(PB_BirthBless birthBless) {
        this.birthBless = birthBless;
        blessWordCache = new String(birthBless.bless_word.value.toByteArray());
    }

    public String getBlessWord() {
        if (blessWordCache == null && birthBless != null) {
            blessWordCache = birthBless.bless_word.value.toString();
        }
        return blessWordCache;
    }

    /**
     * editState becomes 2, or 1 when the id is negative. In that case a new attachment of type
     * 10001 with typeinfo text replaces bless_word before the bytes are written.
     */
    public void setBlessWord(String blessWord) {
        editState = 2;
        this.blessWordCache =  blessWord;
        if (birthBless.id < 0) {
            editState = 1;
            // 新加条目
            PB_Attachment pb_attachment = new PB_Attachment();
            pb_attachment.type = 10001;
            pb_attachment.typeinfo = ByteString.of("text");
            birthBless.bless_word = pb_attachment;
        }
        birthBless.bless_word.value = ByteString.of(blessWord.getBytes());
    }

    public void setValid(boolean isVaild) {
        birthBless.isvalid = isVaild;
        // A later call overwrites the state, so setValid after setBlessWord leaves 4.
        editState = 4;
    }

    public void setEditable(boolean isEditable) {
        birthBless.isedit = isEditable;
    }

    public PB_BirthBless  getBirthBlessPb() {
        return birthBless;
    }

    public int getId() {
        return birthBless != null && birthBless.id != null ? birthBless.id.intValue() : 0;
    }
}
