package com.garsadex.pocket.worktrack.vo;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 一名员工的实时位置：位置记录与对应的联系人。按员工 id 判断相同。
 */
public class WtUserPointVo {
    public WtUserPoint userPoint;
    public Contact contact;

    public WtUserPointVo() {
    }

    public WtUserPointVo(WtUserPoint userPoint, Contact contact) {
        this.userPoint = userPoint;
        this.contact = contact;
    }

    /** 用本地通讯录补上联系人 */
    public static WtUserPointVo from(WtUserPoint point) {
        if (point == null) {
            return null;
        }
        return new WtUserPointVo(point, ContactService.findContact(point.pid));
    }

    public static List<WtUserPointVo> fromList(List<WtUserPoint> points) {
        List<WtUserPointVo> list = new ArrayList<WtUserPointVo>();
        if (points != null) {
            for (WtUserPoint p : points) {
                WtUserPointVo vo = from(p);
                if (vo != null) {
                    list.add(vo);
                }
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WtUserPointVo)) {
            return false;
        }
        WtUserPointVo other = (WtUserPointVo) o;
        return userPoint != null && other.userPoint != null && userPoint.pid == other.userPoint.pid;
    }

    @Override
    public int hashCode() {
        return userPoint == null ? 0 : (int) (userPoint.pid ^ (userPoint.pid >>> 32));
    }

    @Override
    public String toString() {
        return "WtUserPointVo{userPoint=" + userPoint + ", contact=" + (contact == null ? null : contact.name) + '}';
    }
}
