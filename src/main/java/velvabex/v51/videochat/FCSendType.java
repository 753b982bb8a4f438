/*
 * Send targets: one addressee, room users, room admins, all users, or unknown.
 */
package velvabex.v51.videochat;

public enum FCSendType {
	unknown,
	Addressee,
	RoomUsers,
	RoomAdmins,
	AllUsers;
}
