// Part of the studio server stand-in (see StudioServer): the orders, vendors and vendor
// locations of /Shopping.svc/Rest/. Countries, cities and vendors come from Seed; orders and
// locations from the calls.
package com.ts.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Shop {
    static class Order {
        int id, st, type;
        String oid, cid, vid, ad1, ad2, dt;
    }

    static final List<Order> orders = new ArrayList<>();

    static Seed.Vendor vendor(String vid) throws StudioServer.Fail {
        for (Seed.Vendor v : Seed.vendors)
            if (v.sid.equals(vid))
                return v;
        throw new StudioServer.Fail("No such vendor");
    }

    static Order order(String oid) throws StudioServer.Fail {
        for (Order o : orders)
            if (o.oid.equals(oid))
                return o;
        throw new StudioServer.Fail("No such order");
    }

    /** Great-circle distance in kilometres. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JSONObject json(Seed.Vendor v) throws Exception {
        return new JSONObject().put("sid", v.sid).put("sn", v.name).put("city", v.city).put("area", v.area).put("ot", v.type);
    }

    static void rest(String method, JSONObject in, JSONObject out) throws Exception {
        JSONArray list = new JSONArray();
        switch (method) {
            case "create": {
                vendor(in.getString("vid"));
                Order o = new Order();
                o.id = orders.size() + 1;
                o.oid = "o" + o.id;
                o.cid = in.getString("pid");
                o.vid = in.getString("vid");
                o.ad1 = in.optString("ad1");
                o.ad2 = in.optString("ad2");
                o.type = in.optInt("type");
                o.dt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                orders.add(o);
                out.put("oid", o.oid);
                break;
            }
            case "address": {
                Order o = order(in.getString("oid"));
                out.put("ad1", o.ad1).put("ad2", o.ad2);
                break;
            }
            case "update": {
                Order o = order(in.getString("oid"));
                if (!o.cid.equals(in.optString("pid")) && !o.vid.equals(in.optString("vid")))
                    throw new StudioServer.Fail("Not your order");
                o.st = in.getInt("state");
                break;
            }
            case "orders": {
                // a customer's or a vendor's orders of the type and state asked for
                String pid = in.getString("pid");
                int skip = in.optInt("index");
                for (Order o : orders)
                    if ((o.cid.equals(pid) || o.vid.equals(pid)) && o.type == in.optInt("type") && o.st == in.optInt("state")
                            && skip-- <= 0)
                        list.put(new JSONObject().put("oid", o.oid).put("cid", o.cid).put("vid", o.vid).put("st", o.st)
                                .put("type", o.type).put("id", o.id).put("dt", o.dt).put("n", vendor(o.vid).name));
                out.put("list", list);
                break;
            }
            case "countries":
                for (String[] c : Seed.countries)
                    list.put(new JSONObject().put("id", c[0]).put("n", c[1]));
                out.put("list", list);
                break;
            case "cities":
                for (String[] c : Seed.cities)
                    if (c[0].equals(in.getString("cont")))
                        list.put(new JSONObject().put("id", c[1]).put("n", c[2]));
                out.put("list", list);
                break;
            case "vendors":
                for (Seed.Vendor v : Seed.vendors)
                    if (v.country.equals(in.getString("cont")) && v.city.equals(in.getString("city")) && v.type == in.getInt("type"))
                        list.put(json(v));
                out.put("list", list);
                break;
            case "vendorsloc":
                for (Seed.Vendor v : Seed.vendors)
                    if (v.type == in.getInt("type") && km(v.lat, v.lon, in.getDouble("latt"), in.getDouble("longi")) <= in.getDouble("dist"))
                        list.put(json(v));
                out.put("list", list);
                break;
            case "updateLoc": {
                Seed.Vendor v = vendor(in.getString("vid"));
                v.lat = in.getDouble("latt");
                v.lon = in.getDouble("longi");
                out.put("latt", v.lat).put("longi", v.lon);
                break;
            }
            case "location": {
                Seed.Vendor v = vendor(in.getString("vid"));
                out.put("latt", v.lat).put("longi", v.lon);
                break;
            }
            default:
                throw new StudioServer.Fail("Unknown method " + method);
        }
    }
}
