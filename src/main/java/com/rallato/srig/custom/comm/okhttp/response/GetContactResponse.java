/*
 * Response DTO for a contact list, holding counts and lists for all members and for star members,
 * filled by Jackson from camelCase JSON keys.
 */
package com.rallato.srig.custom.comm.okhttp.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldara.epic.yixin.data.dto.model.Member;
import com.zaldara.epic.yixin.data.dto.response.Response;

import java.util.List;

public class GetContactResponse extends Response {

    private static final long serialVersionUID = -8480251819167112503L;
    /**
     * The annotations map camelCase keys such as memberCount onto these capitalized public fields,
     * whose own names differ in case.
     */
    @JsonProperty( "memberCount" )
    public int MemberCount;

    @JsonProperty( "memberList" )
    public List<Member> MemberList;

    @JsonProperty( "starMemberCount" )
    public int StarMemberCount;

    @JsonProperty( "starMemberList" )
    public List<Member> StarMemberList;
}
