package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * The home page menu request (homepage/getmenus).
 */
public interface IMenuWebServiceAPI {

    /**
     * @param context          The user whose menus are loaded
     * @param shortcuts        How many shortcut buttons the home page shows
     * @param applicationNames The applications this app supports
     */
    IWebService<GetMenusResponse> getMenus(UserContext context, int shortcuts, List<String> applicationNames);
}
